/*
 * Each cell is a plain View sized in code and filled with one parsed colour; getView reuses a
 * recycled cell when the grid offers one and only resets its colour.
 */
package metu.mobi.aareminder.main;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

/**
 * Adapter of the colour dialog's GridView: one swatch per "#RRGGBB" value, in the order given,
 * so a clicked position indexes the same array.
 */
public class ColorsAdapter extends BaseAdapter {

    private static final int SWATCH_HEIGHT_DP = 48;

    private final Activity mActivity;
    private final String[] mColors;

    public ColorsAdapter(Activity activity, String[] colors) {
        mActivity = activity;
        mColors = colors;
    }

    @Override
    public int getCount() {
        return mColors.length;
    }

    @Override
    public Object getItem(int position) {
        return mColors[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View swatch = convertView;
        if (swatch == null) {
            swatch = new View(mActivity);
            // 48 dp in pixels: at density 2.0 the swatch is 96 px high, at full cell width.
            int height = Math.round(SWATCH_HEIGHT_DP * mActivity.getResources().getDisplayMetrics().density);
            swatch.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        }
        // Set on every call, since a recycled swatch still shows its last colour; Color.parseColor
        // throws IllegalArgumentException on a string it cannot read.
        swatch.setBackgroundColor(Color.parseColor(mColors[position]));
        return swatch;
    }
}
