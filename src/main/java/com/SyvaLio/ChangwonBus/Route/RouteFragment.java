/*
 * Route search screen. The list starts with the saved recent searches. Each keystroke replaces its
 * contents with database matches, or with the recent list again when the text is empty. Tapping a
 * row records the route as recent and opens StopActivity for it. The fragment and its adapter
 * share one list object, so changes made by either side are seen by both.
 */
package com.SyvaLio.ChangwonBus.Route;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.SyvaLio.ChangwonBus.Common.DBManager;
import com.SyvaLio.ChangwonBus.Common.UseLogManager;
import com.SyvaLio.ChangwonBus.R;
import com.SyvaLio.ChangwonBus.Stop.StopActivity;

import java.util.ArrayList;

public class RouteFragment extends Fragment {
    private EditText editText;
    private ListView listView;
    private RouteAdapter adapter;
    /**
     * This same instance is handed to the adapter, which removes rows from it when a delete button
     * is tapped.
     */
    private ArrayList<Route> list = new ArrayList<>();

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_route, container, false);

        // Init
        editText = rootView.findViewById(R.id.editText);
        listView = rootView.findViewById(R.id.listView);
        adapter = new RouteAdapter(requireContext());
        // The field outlives the view, so it is cleared before being refilled; otherwise rows
        // would be duplicated whenever the view is recreated.
        list.clear();
        list.addAll(UseLogManager.getRecentSearchedRouteList(getContext()));
        adapter.setList(list);
        adapter.setIsSearching(false);
        listView.setAdapter(adapter);

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Clearing first keeps old rows out of the shared list. A non-empty query switches
                // the adapter to search mode, which hides the delete buttons.
                list.clear();
                if (charSequence.length() > 0) {
                    list.addAll(DBManager.getRouteList(charSequence.toString()));
                    adapter.setIsSearching(true);
                } else {
                    list.addAll(UseLogManager.getRecentSearchedRouteList(getContext()));
                    adapter.setIsSearching(false);
                }
                adapter.setList(list);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void afterTextChanged(Editable editable) {}
        });

        listView.setOnItemClickListener((parent, v, position, id) -> {
            // Focus is dropped and the soft keyboard hidden before the next screen opens.
            if (editText != null) {
                editText.clearFocus();

                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                }
            }

            // position indexes the shared list, which is the list the adapter shows. The route is
            // saved as recent before StopActivity receives it under the "route" key.
            Route route = list.get(position);
            UseLogManager.addRecentSearchedRoute(getContext(), route);

            Intent intent = new Intent(getActivity(), StopActivity.class);
            intent.putExtra("route", route);
            startActivity(intent);
        });

        return rootView;
    }

}
