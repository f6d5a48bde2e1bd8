/*
 * Runs the station search screen. Text in the edit box searches stations through DBManager, and an
 * empty box falls back to the recent-search history from UseLogManager; both fill the same list
 * that StationAdapter shows. Tapping a row hides the keyboard, records the station as recently
 * searched and opens ArrivalActivity with it. A separate button opens the nearby-stations map,
 * first showing an explanation dialog and requesting fine location permission when it is not
 * granted, and showing a settings reminder when the request is declined. dialogInterface holds
 * whichever dialog was shown last, so its buttons can dismiss it.
 */
package com.SyvaLio.ChangwonBus.Station;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.SyvaLio.ChangwonBus.Arrival.ArrivalActivity;
import com.SyvaLio.ChangwonBus.Common.DBManager;
import com.SyvaLio.ChangwonBus.Common.UseLogManager;
import com.SyvaLio.ChangwonBus.Map.ArroundMapActivity;
import com.SyvaLio.ChangwonBus.R;

import java.util.ArrayList;

public class StationFragment extends Fragment
{
    private EditText editText;
    /**
     * Shared with the adapter by reference and refilled in place rather than replaced, so the
     * adapter and the row click handler always read the same rows.
     */
    private ArrayList<Station> list = new ArrayList<>();
    private StationAdapter adapter;

    private TextView arroundButton;
    private DialogInterface dialogInterface;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.fragment_station, container, false);

        this.editText = v.findViewById(R.id.editText);

        this.arroundButton = v.findViewById(R.id.arroundButton);

        ListView listView = v.findViewById(R.id.listView);

        this.adapter = new StationAdapter(getActivity().getApplicationContext());

        list.clear();
        list.addAll(UseLogManager.getRecentSearchedStationList(getContext()));
        adapter.setList(list);
        // Starts in history mode, so rows show the delete button.
        adapter.setIsSearching(false);

        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        this.editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                try
                {
                    list.clear();

                    // Any non-empty text, even one character, runs a database search and hides the
                    // delete buttons. Clearing the box restores the history with delete buttons.
                    if (s.length() > 0)
                    {
                        list.addAll(DBManager.getStationList(s.toString()));
                        adapter.setIsSearching(true);
                    }
                    else
                    {
                        list.addAll(UseLogManager.getRecentSearchedStationList(getContext()));
                        adapter.setIsSearching(false);
                    }

                    adapter.setList(list);
                    adapter.notifyDataSetChanged();
                }
                catch (Exception ignored) { }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void afterTextChanged(Editable s) { }
        });

        listView.setOnItemClickListener((parent, view, position, id) ->
        {
            if (editText != null)
            {
                editText.clearFocus();

                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null)
                {
                    imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                }
            }

            // Reads the fragment's list, which holds the same rows the adapter is showing.
            final Station station = list.get(position);
            UseLogManager.addRecentSearchedStation(getContext(), station);

            Intent intent = new Intent(getActivity(), ArrivalActivity.class);
            intent.putExtra("station", station);
            startActivity(intent);
        });

        this.arroundButton.setOnClickListener(v1 -> {
            // Without the permission, the explanation dialog opens in request mode; with it, the
            // map opens at once.
            if (requireContext().checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            {
                showPermissionDialog(true);
            }
            else
            {
                startArroundMap();
            }
        });

        return v;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        // 99 matches the code passed to requestPermissions in showPermissionDialog. A denial, or
        // an empty result as when the request is interrupted, leads to the settings reminder.
        if(requestCode == 99)
        {
            if (grantResults.length > 0 && grantResults[0]== PackageManager.PERMISSION_GRANTED)
            {
                startArroundMap();
            }
            else
            {
                showPermissionResetDialog();
            }
        }
    }

    private void startArroundMap()
    {
        Intent intent = new Intent(getActivity(), ArroundMapActivity.class);
        startActivity(intent);
    }

    /**
     * Builds a two-button explanation from the shared dialog_common layout. When
     * isPermissionRequest is true, cancel or a back dismissal shows the settings reminder, and
     * agree starts the system permission request. When it is false, agree stores
     * isLocationPermissionDialog in preferences and opens the map directly.
     */
    private void showPermissionDialog(boolean isPermissionRequest)
    {
        LinearLayout linearLayout = (LinearLayout)getLayoutInflater().inflate(R.layout.dialog_common, null);

        // 메시지
        TextView messageTextView = linearLayout.findViewById(R.id.messageTextView);
        messageTextView.setText("# 필수적 접근 권한 안내" +
                                "\n\n# 위치권한 : 주변 정류소 검색을 위해 위치정보 권한이 필요합니다." +
                                "\n\n# 취소 : 주변 정류소 검색 기능을 사용할 수 없습니다.");

        // 취소 버튼
        TextView cancelButton = linearLayout.findViewById(R.id.cancelButton);
        cancelButton.setText("취소");

        cancelButton.setOnClickListener(v -> {
            // Closing the dialog by button does not fire the cancel listener, so the reminder is
            // shown here explicitly.
            dialogInterface.dismiss();

            if (isPermissionRequest)
                showPermissionResetDialog();
        });

        // 확인 버튼
        TextView okButton = linearLayout.findViewById(R.id.okButton);
        okButton.setText("동의");

        okButton.setOnClickListener(v -> {
            dialogInterface.dismiss();

            if (isPermissionRequest)
            {
                requestPermissions(new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, 99);
            }
            else
            {
                SharedPreferences.Editor editor = requireContext().getSharedPreferences("preferences", Activity.MODE_PRIVATE).edit();
                editor.putBoolean("isLocationPermissionDialog", true);
                editor.apply();

                startArroundMap();
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        builder.setView(linearLayout);

        if (isPermissionRequest)
            builder.setOnCancelListener(dialog -> showPermissionResetDialog());

        // show returns the dialog, which is kept so the button listeners above can dismiss it when
        // they run later.
        dialogInterface = builder.show();
    }

    /**
     * Shows a one-button notice saying where location permission can be changed in system
     * settings. The cancel button is made invisible rather than gone, so the layout keeps its
     * space.
     */
    private void showPermissionResetDialog()
    {
        LinearLayout linearLayout = (LinearLayout)getLayoutInflater().inflate(R.layout.dialog_common, null);

        // 메시지
        TextView messageTextView = linearLayout.findViewById(R.id.messageTextView);
        messageTextView.setText("위치 권한은 [설정] > [애플리케이션] > [창원버스] > [권한] 에서 다시 설정할 수 있습니다.");

        // 취소 버튼
        TextView cancelButton = linearLayout.findViewById(R.id.cancelButton);
        cancelButton.setVisibility(View.INVISIBLE);

        // 확인 버튼
        TextView okButton = linearLayout.findViewById(R.id.okButton);
        okButton.setText("확인");

        okButton.setOnClickListener(v -> dialogInterface.dismiss());

        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        builder.setView(linearLayout);

        // Overwrites dialogInterface. When this is called from the first dialog's button or cancel
        // listener, that dialog is already closed.
        dialogInterface = builder.show();
    }
}
