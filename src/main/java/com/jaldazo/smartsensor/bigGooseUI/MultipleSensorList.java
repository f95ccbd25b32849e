/*
 * A fragment that shows a list of sensor records in a vertical RecyclerView, draws a divider under
 * each row and reports a row tap to the hosting activity. The caller sets the public list field
 * before the view is built, and onCreateView hands that list to MultipleSensorListAdapter. A tap
 * stores the row index in the static pos and then calls the activity's gridItemClicked with the
 * show-detail code, and the activity reads pos there to pick the record.
 */
package com.jaldazo.smartsensor.bigGooseUI;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jaldazo.smartsensor.R;
import com.jaldazo.smartsensor.utils.NetworkUtil;

import java.util.ArrayList;

public class MultipleSensorList extends Fragment {
    /**
     * Index of the last tapped row. It is static so the host activity can read it inside
     * gridItemClicked, and it keeps its last value across fragment instances.
     */
    public static int pos = 0;
    /**
     * The creator sets this between newInstance and onCreateView. It is not kept in the fragment's
     * arguments, so only the instance the caller filled holds it.
     */
    public ArrayList<SensorData> sensorDataArrayList;
    GridViewFragment.GridViewCallbacks callbacks;

    public static MultipleSensorList newInstance() {
        MultipleSensorList twoFragment = new MultipleSensorList();
        return twoFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The hosting activity must implement GridViewCallbacks, or this cast throws
        // ClassCastException.
        callbacks = (GridViewFragment.GridViewCallbacks) getActivity();
        View view = inflater.inflate(R.layout.multiple_sensors_list, container, false);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view_list);
        // The adapter gets the same list reference, not a copy, so the list that the fragment and
        // the activity share is what the rows show.
        MultipleSensorListAdapter mAdapter = new MultipleSensorListAdapter(sensorDataArrayList, getActivity());
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new SimpleDividerItemDecoration(getActivity()));
        recyclerView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
        recyclerView.addItemDecoration(new HeaderDecoration(view, false, 0, 0, 0));
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override public void onItemClick(View view, int position) {
                // While the sensor list fragment holds focus, taps are dropped and pos is left
                // unchanged.
                if (SensorListFragment.sensorListFragmentFocus)
                    return;
                // This must be set before the callback, because the activity reads pos inside
                // gridItemClicked.
                pos = position;
                callbacks.gridItemClicked(NetworkUtil.SHOW_SENSOR_DETAIL_FRAGMENT);
            }
            @Override public void onLongItemClick(View view, int position) {
            }
        }));
        return view;
    }


    /**
     * Draws the divider drawable below each visible child, spanning the parent's width inside its
     * left and right padding.
     */
    public class SimpleDividerItemDecoration extends RecyclerView.ItemDecoration {
        private Drawable mDivider;

        public SimpleDividerItemDecoration(Context context) {
            mDivider = context.getResources().getDrawable(R.drawable.recycler_horizontal_divider);
        }

        @Override
        public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
            int left = parent.getPaddingLeft();
            int right = parent.getWidth() - parent.getPaddingRight();

            int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = parent.getChildAt(i);

                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

                // Example: a child whose bottom is 200 and bottom margin is 8, with a divider 2
                // high, gets bounds from top 208 to bottom 210. Drawing in onDrawOver places the
                // line above the item content.
                int top = child.getBottom() + params.bottomMargin;
                int bottom = top + mDivider.getIntrinsicHeight();

                mDivider.setBounds(left, top, right, bottom);
                mDivider.draw(c);
            }
        }
    }

}
