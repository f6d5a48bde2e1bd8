/*
 * Builds a screen with two tappable rows and a version label. One row opens WebViewActivity with
 * "title" and "url" extras. The other asks for confirmation, then starts a DBdownloader with the
 * stored DB version. The label shows the "DBVersion" int from the shared "preferences" file, or an
 * error text when that value is 0 or absent.
 */
package com.SyvaLio.ChangwonBus.Etc;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.SyvaLio.ChangwonBus.Common.DBdownloader;
import com.SyvaLio.ChangwonBus.Common.WebViewActivity;
import com.SyvaLio.ChangwonBus.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class EtcFragment extends Fragment {

    public RelativeLayout refLayout, dbLayout;
    public TextView dbVersionTextView;
    /**
     * Holds the dialog most recently shown by the DB row, so the dialog's own buttons can dismiss
     * it.
     */
    private DialogInterface dialogInterface;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_etc, container, false);

        refLayout = view.findViewById(R.id.refLayout);
        refLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                intent.putExtra("title", "창원버스정보시스템");
                intent.putExtra("url", "http://bus.changwon.go.kr");
                startActivity(intent);
            }
        });

        dbLayout = view.findViewById(R.id.dbLayout);
        dbLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog body is a custom layout rather than the builder's own buttons, so the
                // cancel and OK views wire up their own dismissal.
                LinearLayout mainLayout = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.dialog_common, null);

                TextView messageTextView = mainLayout.findViewById(R.id.messageTextView);
                messageTextView.setText("DB를 다시 다운로드하시겠습니까?");

                TextView cancelButton = mainLayout.findViewById(R.id.cancelButton);
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogInterface.dismiss();
                    }
                });

                TextView okButton = mainLayout.findViewById(R.id.okButton);
                okButton.setText("확인");
                okButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog is closed before the download starts, so it is not left open
                        // while DBdownloader runs.
                        dialogInterface.dismiss();

                        SharedPreferences prefs = getActivity().getSharedPreferences("preferences", Context.MODE_PRIVATE);
                        // A result of 0 means no version has been stored yet.
                        int _dbVersion = prefs.getInt("DBVersion", 0);

                        // With no stored version, today's date formatted as yyyyMMdd gives an
                        // eight-digit string that fits in an int. That number becomes the version
                        // passed to the downloader. If parsing somehow fails, the value stays 0.
                        if (_dbVersion == 0) {
                            Calendar c = Calendar.getInstance();
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
                            String today = sdf.format(c.getTime());
                            try {
                                _dbVersion = Integer.parseInt(today);
                            } catch (NumberFormatException e) {
                            }
                        }

                        new DBdownloader(getActivity(), _dbVersion).start();
                    }
                });

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setView(mainLayout);
                dialogInterface = builder.show();
            }
        });

        dbVersionTextView = view.findViewById(R.id.dbVersionTextView);
        SharedPreferences prefs = getActivity().getSharedPreferences("preferences", Context.MODE_PRIVATE);
        int _dbVersion = prefs.getInt("DBVersion", 0);
        // The label is set only here, when the view is created, so it keeps showing the old value
        // after a re-download until the view is built again.
        dbVersionTextView.setText((_dbVersion > 0 ? "Ver. " + _dbVersion : "DB Download Error.."));
        return view;
    }
}
