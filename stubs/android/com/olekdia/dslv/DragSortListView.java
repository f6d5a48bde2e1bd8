// Stand-in for the DragSortListView library, which no registry here serves: only what the app
// calls. A ListView whose rows, while dragging is enabled, are moved by pressing one row and
// releasing over another; it draws no floating row.
package com.olekdia.dslv;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

public class DragSortListView extends ListView {

    public interface DropListener {
        void drop(int from, int to, View view);
    }

    private boolean dragEnabled;
    private DropListener dropListener;
    private int dragFrom = INVALID_POSITION;

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    public void setDropListener(DropListener listener) {
        dropListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int position = pointToPosition((int) event.getX(), (int) event.getY());

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            dragFrom = dragEnabled ? position : INVALID_POSITION;
        } else if (event.getAction() == MotionEvent.ACTION_UP && dragFrom != INVALID_POSITION) {
            int from = dragFrom;
            dragFrom = INVALID_POSITION;

            // Releasing over another row drops the pressed row there instead of clicking it.
            if (position != INVALID_POSITION && position != from && dropListener != null) {
                MotionEvent cancel = MotionEvent.obtain(event);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                super.onTouchEvent(cancel);
                cancel.recycle();

                dropListener.drop(from, position, getChildAt(from - getFirstVisiblePosition()));
                return true;
            }
        }
        return super.onTouchEvent(event);
    }
}
