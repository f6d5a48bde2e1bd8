/*
 * Draws one bookmarked station per row, with the station name as title and the next station's name
 * as subtitle, and in edit mode shows delete and memo buttons. The fragment supplies the list with
 * setList and the edit flag with setIsEditing; each delete or memo save edits that list in place
 * and stores it through UseLogManager.
 */
package com.SyvaLio.ChangwonBus.Bookmark;

import android.content.Context;
import android.content.DialogInterface;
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
import com.SyvaLio.ChangwonBus.Station.Station;

import java.util.ArrayList;

// 창원버스 - 즐겨찾기 1번 리스트 어댑터

public class BookmarkStationAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;

    /**
     * Handle of the last memo dialog shown, set by builder.show and used by its buttons to close
     * it.
     */
    private DialogInterface dialogInterface;

    /**
     * Shared by reference with the fragment's stationList, so both see the same deletes and memo
     * edits.
     */
    private ArrayList<Station> list;
    private boolean isEditing = false;

    public BookmarkStationAdapter(Context context) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setList(ArrayList<Station> list) { this.list = list; }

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
        // A recycled row is reused, so each text and the button visibility are set again below.
        View view = convertView;
        if(view == null) { view = inflater.inflate(R.layout.cell_bookmark, parent, false); }

        // 셀 데이터 설정
        Station station = list.get(position);

        TextView memoTextView = view.findViewById(R.id.memoTextView);
        memoTextView.setText(station.getProperty("memo"));

        TextView titleTextView = view.findViewById(R.id.titleTextView);
        titleTextView.setText(station.getStationName());

        // 부연 설명 텍스트는 다음 정류장 이름으로 채운다.
        TextView subTitleTextView = view.findViewById(R.id.subTitleTextView);
        subTitleTextView.setText(station.getProperty("next_station_name"));
        

        // 삭제 버튼
        RelativeLayout deleteButton = view.findViewById(R.id.deleteButton);
        // Removes the item at the position bound to this row, saves the shortened list and
        // redraws.
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                list.remove(position);
                UseLogManager.updateBookmarkStationList(context, list);
                notifyDataSetChanged();
            }
        });

        // 메모 버튼
        RelativeLayout memoButton = view.findViewById(R.id.memoButton);
        memoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap inflates a fresh dialog view, prefilled with the station's current
                // memo.
                LinearLayout dialogView = (LinearLayout) inflater.inflate(R.layout.dialog_bookmark, null);

                EditText memoEditText = dialogView.findViewById(R.id.memoEditText);
                memoEditText.setText(station.getProperty("memo"));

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
                        // An empty memo falls back to the station name, so clearing the field and
                        // confirming restores the name as the memo.
                        if (memo.length() == 0) { memo = station.getStationName(); }

                        // The Station object inside the list is changed in place before the whole
                        // list is saved.
                        station.setProperty("memo", memo);
                        UseLogManager.updateBookmarkStationList(context, list);
                        notifyDataSetChanged();
                        dialogInterface.dismiss();
                    }
                });

                // 다이얼로그 띄우기
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                // Not cancelable, so the dialog closes only through its cancel or confirm button.
                builder.setCancelable(false);
                builder.setView(dialogView);
                dialogInterface = builder.show();
            }
        });

        // 버튼 레이아웃 설정
        LinearLayout buttonLayout = view.findViewById(R.id.buttonLayout);
        // Set on every bind so a recycled row follows the current edit flag.
        if (isEditing) { buttonLayout.setVisibility(View.VISIBLE); }
        else { buttonLayout.setVisibility(View.GONE); }

        return view;
    }

}
