/*
 * Draws one bookmarked route per row of the bookmark cell layout and, in edit mode, lets the user
 * delete a row or edit its memo in a dialog. The fragment hands in the list with setList and the
 * edit flag with setIsEditing, then calls notifyDataSetChanged. Every delete or memo change is
 * made on that list and saved at once through UseLogManager.
 */
package com.SyvaLio.ChangwonBus.Bookmark;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.SyvaLio.ChangwonBus.Common.UseLogManager;
import com.SyvaLio.ChangwonBus.R;
import com.SyvaLio.ChangwonBus.Route.Route;

import java.util.ArrayList;

// 창원버스 - 즐겨찾기 2번 리스트 어댑터

public class BookmarkRouteAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;

    /**
     * Handle of the memo dialog most recently shown; the dialog's buttons close it through this
     * field, which builder.show sets before any button can be tapped.
     */
    private DialogInterface dialogInterface;

    /**
     * Same list object the fragment holds, so removals here are seen by the fragment's click and
     * drop handlers.
     */
    private ArrayList<Route> list;
    private boolean isEditing = false;

    /**
     * The context is kept for building dialogs and for saving through UseLogManager.
     */
    public BookmarkRouteAdapter(Context context) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setList(ArrayList<Route> list) { this.list = list; }

    public void setIsEditing(boolean isEditing) { this.isEditing = isEditing; }

    ////////////////////////////////////////////////////////////////////////////
    //
    // BaseAdapter methods

    @Override
    public int getCount() { return list != null ? list.size() : 0; }

    @Override
    public Object getItem(int position) { return null; }

    @Override
    public long getItemId(int position) { return 0; }

    ////////////////////////////////////////////////////////////////////////////
    //
    // 셀 뷰 설정

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when one is offered; every field below is set again because a
        // reused row still shows the previous route's values.
        View view = convertView;
        if(view == null) { view = inflater.inflate(R.layout.cell_bookmark, parent, false); }

        // 셀 데이터 설정
        Route route = list.get(position);

        TextView memoTextView = view.findViewById(R.id.memoTextView);
        memoTextView.setText(route.getProperty("memo"));

        // 노선 타입 텍스트
        TextView routeTypeTextView = view.findViewById(R.id.routeTypeTextView);
        // Made visible explicitly rather than relying on the layout's default.
        routeTypeTextView.setVisibility(View.VISIBLE);
        routeTypeTextView.setText(route.getProperty("route_type"));
        // The mutate call below gives this view its own copy of the background, so setting this
        // row's color does not tint other rows sharing the drawable.
        routeTypeTextView.setBackgroundResource(R.drawable.round_corner);

        // 노선 색상
        GradientDrawable drawable = (GradientDrawable) routeTypeTextView.getBackground().mutate();
        drawable.setColor(route.getRouteColor());

        // 노선 타입이 두 글자가 아닌 경우 회색 "-" 로 표시
        if (route.getProperty("route_type").length() != 2) {
            // For example, a two-character type keeps its text and route color, while a one- or
            // three-character type becomes "-" on grey.
            routeTypeTextView.setText("-");
            drawable.setColor(Color.parseColor("#D5D5D5"));
        }

        // 노선 번호 텍스트
        TextView titleTextView = view.findViewById(R.id.titleTextView);
        titleTextView.setText(route.getProperty("route_number"));
        titleTextView.setTypeface(null, Typeface.BOLD);

        // 구간 텍스트
        TextView subTitleTextView = view.findViewById(R.id.subTitleTextView);
        subTitleTextView.setText(route.getProperty("route_direction"));


        // 삭제 버튼
        RelativeLayout deleteButton = view.findViewById(R.id.deleteButton);
        // position is captured when the row is bound, and a new listener is set on each bind, so a
        // recycled row deletes its current item; the row is removed, the shortened list saved,
        // then the rows redrawn.
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                list.remove(position);
                UseLogManager.updateBookmarkRouteList(context, list);
                notifyDataSetChanged();
            }
        });

        // 메모 버튼
        RelativeLayout memoButton = view.findViewById(R.id.memoButton);
        memoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog view is inflated on each tap and prefilled with the current memo.
                LinearLayout dialogView = (LinearLayout) inflater.inflate(R.layout.dialog_bookmark, null);

                EditText memoEditText = dialogView.findViewById(R.id.memoEditText);
                memoEditText.setText(route.getProperty("memo"));

                TextView cancelButton = dialogView.findViewById(R.id.cancelButton);
                cancelButton.setText("취소");
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogInterface.dismiss();
                    }
                });

                TextView okButton = dialogView.findViewById(R.id.okButton);
                okButton.setText("확인");
                okButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String memo = memoEditText.getText().toString();
                        // An empty memo falls back to the route type and number joined by a space,
                        // so type T with number 101 gives "T 101".
                        if (memo.length() == 0) {
                            memo = route.getProperty("route_type") + " " + route.getProperty("route_number");
                        }

                        // The Route inside the list is changed in place, so saving the whole list
                        // stores the new memo.
                        route.setProperty("memo", memo);
                        UseLogManager.updateBookmarkRouteList(context, list);
                        notifyDataSetChanged();
                        dialogInterface.dismiss();
                    }
                });

                // 다이얼로그 띄우기
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                // Not cancelable, so only the two buttons close the dialog.
                builder.setCancelable(false);
                builder.setView(dialogView);
                dialogInterface = builder.show();
            }
        });

        // 버튼 레이아웃 설정
        LinearLayout buttonLayout = view.findViewById(R.id.buttonLayout);
        // Set on every bind because a recycled row keeps whatever visibility it had before.
        if (isEditing) { buttonLayout.setVisibility(View.VISIBLE); }
        else { buttonLayout.setVisibility(View.GONE); }

        return view;
    }

}
