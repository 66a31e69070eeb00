/*
 * Searches wallpapers through a remote API and shows the results as a three-column grid. Pressing
 * Enter in edt_search starts a call_wallpaper_lis task with the trimmed text. The task builds the
 * request URL and fetches the reply with Common.callAPI off the main thread. Back on the main
 * thread it parses the reply's "list" array into package_wallpapers and installs a fresh
 * Adapter_Wallpaper. package_wallpapers is the single list that the task fills and the adapter
 * reads. Tapping a result opens Activity_Wallpaper_Detail through
 * AdsCustomStatic.showAdsAndRedirect with that item's full image URL and category.
 */
package com.zenronix.ultra4kwallpaper.Activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenronix.ultra4kwallpaper.Common.AdsCustomStatic;
import com.zenronix.ultra4kwallpaper.Common.Common;
import com.zenronix.ultra4kwallpaper.Package.Package_Wallpaper;
import com.zenronix.ultra4kwallpaper.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Activity_Search extends AppCompatActivity {
    public static Activity_Search Instance = null;

    EditText edt_search;
    RecyclerView rv_wallpaper;
    TextView tv_msg_error;

    Adapter_Wallpaper adapter_wallpaper;
    /**
     * Cleared and refilled only after a reply parses as JSON with a "list" array, so a reply that
     * fails to parse leaves the previous results in place.
     */
    ArrayList<Package_Wallpaper> package_wallpapers;

    GridLayoutManager layoutManager;

    ImageView imv_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        Instance = this;


        package_wallpapers = new ArrayList<>();
        // Not attached to the RecyclerView here, so the grid stays empty until the first search
        // finishes and onPostExecute sets an adapter.
        adapter_wallpaper = new Adapter_Wallpaper(Activity_Search.this);

        rv_wallpaper = findViewById(R.id.rv_wallpaper);
        rv_wallpaper.setHasFixedSize(true);
        layoutManager = new GridLayoutManager(this, 3);
        rv_wallpaper.setLayoutManager(layoutManager);

        edt_search = findViewById(R.id.edt_search);
        tv_msg_error = findViewById(R.id.tv_msg_error);
        edt_search.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down of Enter starts a search; the matching key-up returns false.
                // An empty box still sends a request, with an empty text parameter.
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (keyCode == KeyEvent.KEYCODE_ENTER)) {

                    String str_search_text=edt_search.getText().toString().trim();

                    new call_wallpaper_lis(str_search_text).execute();

                    InputMethodManager inputMethodManager = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);

                    // This runs right after execute, before the task has any result; the new
                    // results come from the adapter installed in onPostExecute.
                    adapter_wallpaper.notifyDataSetChanged();

                    return true;
                }
                return false;
            }
        });



        imv_back = findViewById(R.id.imv_back);
        imv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


    /**
     * The varargs parameters are not used: the query arrives through the constructor, and the
     * reply is passed to onPostExecute in the responsestr field rather than as the return value.
     */
    private class call_wallpaper_lis extends AsyncTask<String, String, String> {

        String responsestr;
        String str_search_text;
        private ProgressDialog dialog;

        public call_wallpaper_lis(String str_search_text) {
            this.str_search_text = str_search_text;
        }

        @Override
        protected void onPreExecute() {
            dialog = new ProgressDialog(Activity_Search.this);

            dialog.setMessage("Searching...");
            dialog.show();
            // Back presses and outside touches cannot close the dialog, so it stays until
            // onPostExecute dismisses it.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {

            // the search text is sent as a query parameter, so it has to be URL-encoded
            String search_text = str_search_text;
            try {
                // Form-encodes the query, so "cars & bikes" becomes "cars+%26+bikes". If encoding
                // throws, the raw text stays in search_text.
                search_text = URLEncoder.encode(str_search_text, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            String url = "https://api-host.example/app/search_wallpaper.php?text=" + search_text + "&limit=100";
            Log.e("search_wallpaper_url : ", url);

            // This is the only network step, and it runs on the task's background thread.
            responsestr = Common.callAPI(Activity_Search.this, url);

            Log.i("res_wallpaper", "res_wallpaper :" + responsestr);

            // The return value is ignored; onPostExecute reads responsestr instead.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            Log.i("res_wallpaper", "res_wallpaper : " + responsestr);

            try {
                // A reply that is not a JSON object with a "list" array throws here and lands in
                // the catch before the list is cleared.
                JSONObject jsonObject = new JSONObject(responsestr);
                JSONArray jsonArray = jsonObject.getJSONArray("list");

                package_wallpapers.clear();


                // For an empty array, the list has just been cleared, so the grid is hidden and
                // the message is shown.
                if (jsonArray.length() == 0) {
                    rv_wallpaper.setVisibility(View.GONE);
                    tv_msg_error.setVisibility(View.VISIBLE);

                } else {
                    rv_wallpaper.setVisibility(View.VISIBLE);
                    tv_msg_error.setVisibility(View.GONE);

                    for (int i = 0; i < jsonArray.length(); i++) {
                        // Each entry must carry "full_img" and "thumb_img" strings. A missing key
                        // throws partway through, and the entries added before it are kept.
                        JSONObject jsonObject1 = jsonArray.getJSONObject(i);

                        String full_img = jsonObject1.getString("full_img");
                        String thumb_img = jsonObject1.getString("thumb_img");
                        // Search results carry no category, so the detail screen always receives
                        // an empty string from here.
                        String category = "";

                        package_wallpapers.add(new Package_Wallpaper(full_img, thumb_img, category));

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The dialog is dismissed whether or not parsing succeeded. A destroyed activity, e.g.
            // one recreated on rotation, has lost its windows, the dialog's too.
            if (!isDestroyed()) {
                dialog.dismiss();
            }
            // A new adapter over the same shared list replaces the previous one after every
            // search, whether or not it succeeded.
            adapter_wallpaper = new Adapter_Wallpaper(Activity_Search.this);
            rv_wallpaper.setAdapter(adapter_wallpaper);


        }

    }

    public class Adapter_Wallpaper extends RecyclerView.Adapter<Adapter_Wallpaper.ViewHolder> {
        private Context context;
        boolean showingFirst = false;

        public Adapter_Wallpaper(Context context) {
            this.context = context;


        }

        @Override
        public Adapter_Wallpaper.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_photo, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final Adapter_Wallpaper.ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
            // The tag lets the click listener, set once per ViewHolder, find whichever wallpaper
            // the recycled view is currently bound to.
            holder.itemView.setTag(package_wallpapers.get(position));
            String thumb_Img = package_wallpapers.get(position).getThumb_Img();

            Glide.with(Activity_Search.this)
                    .load(thumb_Img)
                    .placeholder(R.color.placeholder)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(holder.imv_wallpaper);

        }

        @Override
        public int getItemCount() {
            return package_wallpapers.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            ImageView imv_wallpaper;

            public ViewHolder(View itemView) {
                super(itemView);

                imv_wallpaper = itemView.findViewById(R.id.imv_wallpaper);

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Reads the wallpaper stored by onBindViewHolder rather than using a
                        // position captured when the holder was created.
                        Package_Wallpaper package_wallpaper = (Package_Wallpaper) v.getTag();

                        Intent intent = new Intent(Activity_Search.this, Activity_Wallpaper_Detail.class);
                        intent.putExtra("full_image_url", package_wallpaper.getFull_Img());
                        intent.putExtra("category", package_wallpaper.getCategory());

                        AdsCustomStatic.showAdsAndRedirect(Activity_Search.this, intent, true, false);

                    }
                });
            }
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Reset the static reference once this activity is destroyed.
        Instance = null;
    }
}
