#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AARs that copy-dependencies left in
# target/aar, puts their classes on the class path (target/classes), and links the app's
# resources with theirs through aapt into target/resources.ap_ and R classes.
# Argument: the class path of jetifier-processor (for the AARs still on com.android.support).
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf $T/aar-unpacked $T/generated-sources/r $T/assets
mkdir -p $T/aar-unpacked $T/generated-sources/r $T/classes $T/assets

# unzip exits 11 for an archive that holds nothing but META-INF.
unpack() { unzip -q -o "$1" -d $T/classes -x 'META-INF/*' || [ $? -eq 11 ]; }

for aar in $T/aar/*.aar; do
    name=$(basename "$aar" .aar)
    case "$name" in
        com.wdullaer.materialdatetimepicker-*|com.squareup.picasso.picasso-*)
            java -cp "$1" tools/Jetify.java "$aar" $T/aar/jetified.aar
            aar=$T/aar/jetified.aar ;;
    esac
    dir=$T/aar-unpacked/$name
    unzip -q -o "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unpack "$dir/classes.jar"
    for jar in "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unpack "$jar"
    done
    [ -d "$dir/assets" ] && cp -r "$dir/assets/." $T/assets/
done
rm -f $T/aar/jetified.aar

# aapt v1 rejects some newer forms in library resources: rewrite them in the unpacked copies.
find $T/aar-unpacked -path '*/res/*' -name '*.xml' -print0 | xargs -0 sed -i -E \
    -e 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' \
    -e 's#(<attr name="android:[^"]+") format="[^"]+"#\1#g' \
    -e 's#<attr format="[^"]+" (name="android:[^"]+")#<attr \1#g'
find $T/aar-unpacked -path '*/res/layout*' -name '*.xml' -print0 | xargs -0 sed -i -e 's#"@id/#"@+id/#g'

# Library resources: material and appcompat first (the first -S wins), then the others.
LIBS=()
PACKAGES=()
for dir in $(ls -d $T/aar-unpacked/com.google.android.material.* $T/aar-unpacked/androidx.appcompat.* ; \
             ls -d $T/aar-unpacked/* | grep -v -e com.google.android.material -e androidx.appcompat); do
    [ -d "$dir/res" ] && LIBS+=(-S "$dir/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    # androidx.recyclerview's R ships in the sources with its own values.
    [ -n "$pkg" ] && [ "$pkg" != androidx.recyclerview ] && PACKAGES+=("$pkg")
done

aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -I $FRAMEWORK \
    -S src/main/res "${LIBS[@]}" -A $T/assets \
    -J $T/generated-sources/r \
    --extra-packages "$(IFS=:; echo "${PACKAGES[*]}")" \
    -F $T/resources.ap_
