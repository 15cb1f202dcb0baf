/*
 * Lets the user type a URL or pick one from a stored history list, then opens MainActivity with
 * it. Tapping a history row only copies its text into the input. The button trims the input, adds
 * it to the history unless already present, saves the list through SaveUrlUtil, and passes the URL
 * as the url extra before closing this screen. The adapter reads the same urlList field that the
 * button updates.
 */
package com.zendetro.zonghezhifa.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zendetro.zonghezhifa.R;
import com.zendetro.zonghezhifa.utils.SaveUrlUtil;
import com.wcl.notchfit.NotchFit;
import com.wcl.notchfit.args.NotchScreenType;

import java.util.ArrayList;
import java.util.List;

public class InputUrlActivity extends AppCompatActivity {
    private EditText editText;
    private RecyclerView recyclerView;
    /**
     * Replaced in onCreate by the stored list, which may be null; the adapter reads this field
     * directly rather than a copy.
     */
    private List<String> urlList = new ArrayList<>();
    private MyAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input_url);

        // The callback is empty, so only the full-screen notch fit is applied and the returned
        // properties are ignored.
        NotchFit.fit(InputUrlActivity.this, NotchScreenType.FULL_SCREEN, notchProperty -> {
        });

        editText = findViewById(R.id.input);
        recyclerView = findViewById(R.id.recyclerview);
        findViewById(R.id.button).setOnClickListener(v -> {
            // Trimmed, so input that is only spaces counts as empty and shows the toast instead of
            // navigating.
            String editStr = editText.getText().toString().trim();
            if (!TextUtils.isEmpty(editStr)) {
                // Needed because the stored list loaded below can be null, leaving the field null
                // when the button is pressed.
                if (urlList == null){
                    urlList = new ArrayList<>();
                }
                // Keeps the history free of duplicates; re-entering a saved URL leaves the list
                // unchanged but still saves it and opens the page.
                if (!urlList.contains(editStr)) {
                    urlList.add(editStr);
                }
                SaveUrlUtil.saveUrlList(urlList);
                startActivity(new Intent(this, MainActivity.class).putExtra("url", editStr));
                // Finishing removes this screen from the back stack, so returning from
                // MainActivity does not land here.
                this.finish();
            } else {
                Toast.makeText(this, "请输入跳转地址", Toast.LENGTH_SHORT).show();
            }
        });
        //获取历史中存储的url
        urlList = SaveUrlUtil.getUrlList();
        // With no stored list no adapter is attached, so the history area stays empty.
        if (urlList != null) {
            adapter = new MyAdapter();
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            recyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }
    }

    class MyAdapter extends RecyclerView.Adapter<MyAdapter.MyViewHolder> {

        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(InputUrlActivity.this).inflate(R.layout.item_url, viewGroup, false);
            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull MyViewHolder viewHolder, int i) {
            // i indexes urlList, and getItemCount uses the same list, so positions stay in range.
            viewHolder.url.setText(urlList.get(i));
            viewHolder.itemView.setOnClickListener(v -> {
                // Tapping a row only fills the input; opening the page still needs the button.
                outerActivity().editText.setText(viewHolder.url.getText());
            });
        }

        @Override
        public int getItemCount() {
            return urlList.size();
        }

        class MyViewHolder extends RecyclerView.ViewHolder {

            TextView url;

            MyViewHolder(@NonNull View itemView) {
                super(itemView);
                url = itemView.findViewById(R.id.url);
            }
        }


        //获取外部类对象
        private InputUrlActivity outerActivity() {
            return InputUrlActivity.this;
        }
    }
}
