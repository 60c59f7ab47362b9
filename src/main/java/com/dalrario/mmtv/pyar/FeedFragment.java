/*
 * Shows one JSON feed as a searchable list of posts, cached on the device. onCreateView first
 * fills the list from the response stored in SharedPreferences under the feed URL. refresh then
 * starts DownloadTask, whose onPostExecute parses the new response, stores it and installs a fresh
 * FeedAdapter. processJson rebuilds posts from the feed's entry array, and each new FeedAdapter
 * copies posts into filteredposts, which the search box narrows by title, so a new adapter must be
 * made after every parse. Tapping a row opens WebViewerActivity with the post's title, rewritten
 * HTML and the webads extra taken from the hosting activity's intent.
 */
package com.dalrario.mmtv.pyar;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedFragment extends Fragment {
    FeedAdapter adapter;
    /**
     * Every parsed post; processJson replaces it with a new list on each call, so references to
     * the old list go stale.
     */
    List<PostItem> posts;
    /**
     * Rows the adapter shows: all of posts, or the subset left after filtering.
     */
    List<PostItem> filteredposts;
    RecyclerView rv;
    /**
     * Feed address, also used through dataname as the SharedPreferences key for its cached
     * response.
     */
    String url;
    String mainviewer;
    String webads;
    String dataname;
    private SwipeRefreshLayout mSwipeLayout;
    boolean online= true;
    View view;
    public FeedFragment() {
    }
    /**
     * Keeps url in the arguments bundle, so a fragment recreated through the empty constructor
     * still gets it back in onCreate.
     */
    public FeedFragment(String url) {
        this.url = url;
        setArguments(new Bundle());
        getArguments().putString("url", url);
    }
    @Override

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.feed, container, false);
        // The feed URL doubles as the cache key, so each feed keeps its own stored response.
        dataname = url;
        mainviewer = "/allmyanmar/views/letscook/";

        rv = (RecyclerView) view.findViewById(R.id.recyclerview);
        // Read from the hosting activity's intent and only passed on when a post is opened.
        webads= (getActivity().getIntent().getStringExtra("webads"));

        mSwipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        mSwipeLayout.setOnRefreshListener(new SwipeRefreshListener());
        mSwipeLayout.setColorSchemeResources(R.color.colorAccent,R.color.colorOrange,R.color.colorPrimaryDark);

        posts = new ArrayList<PostItem>();
        filteredposts= new ArrayList<PostItem>();

        // A grid of one span lays the rows out one per line.
        rv.setLayoutManager(new GridLayoutManager(getActivity(), 1));
        // Shows the last stored response at once, before any network call; with nothing stored,
        // the empty string fails to parse inside processJson and the list starts empty.
        try{
            SharedPreferences pref = getActivity().getSharedPreferences("MyData", Context.MODE_PRIVATE);
            String mydata = pref.getString(dataname, "");
            processJson(mydata);
            adapter = new FeedAdapter();
            rv.setAdapter(adapter);
        } catch(Exception e){
            Toast.makeText(getActivity(), e.toString(), Toast.LENGTH_SHORT).show();
        }
        // Replaces the cached view with fresh data when online, or redraws from the cache when
        // not.
        refresh();
        return view;
    }
    /**
     * Counts the device as online only when an active network exists and reports
     * connecting-or-connected, connected and available all at once.
     */
    protected boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()
                && netInfo.isConnected() && netInfo.isAvailable()) {
            return true;
        }
        return false;
    }

    /**
     * Online, the download runs in the background and its onPostExecute updates the list; offline,
     * the list is rebuilt from the same cache read in onCreateView, after a toast.
     */
    private void refresh() {
         if (isOnline()) {
             online=true;
             DownloadTask dt = new DownloadTask();
             dt.execute(url);
         } else {
             online=false;
             Toast.makeText(getActivity(), "No Internet Connection", Toast.LENGTH_SHORT).show();
             try{
                 SharedPreferences pref = getActivity().getSharedPreferences("MyData", Context.MODE_PRIVATE);
                 String mydata = pref.getString(dataname, "");
                 processJson(mydata);
                 adapter = new FeedAdapter();
                 rv.setAdapter(adapter);
             } catch(Exception e){
                 Toast.makeText(getActivity(), e.toString(), Toast.LENGTH_SHORT).show();
             }
         }
    }


    /**
     * Handles pull-to-refresh; when offline no DownloadTask runs to stop the spinner, so it is
     * stopped here.
     */
    class SwipeRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
        @Override
        public void onRefresh() {
            if(isOnline()) {
                refresh();
            }else{
                mSwipeLayout.setRefreshing(false);
                Toast.makeText(getActivity(), "No internet connection", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Expects an object shaped as feed.entry[], each entry holding title, content and published
     * objects with a $t string and an optional media$thumbnail with a url. Any failure reaching
     * feed.entry leaves posts as an empty new list.
     */
    public void processJson(String result) {
        posts= new ArrayList<PostItem>();
        try {

            JSONObject jo =new JSONObject(result).getJSONObject("feed");
            JSONArray jarray = jo.getJSONArray("entry");
            for (int i = 0; i < jarray.length(); i++) {
                PostItem post = new PostItem();
                JSONObject json_data = jarray.getJSONObject(i);
                // An entry lacking title, content or published throws before addItem and is
                // skipped, while later entries still load.
                try {
                    post.title = json_data.getJSONObject("title").getString("$t");
                    post.content = json_data.getJSONObject("content").getString("$t");
                    post.updated= json_data.getJSONObject("published").getString("$t");
                    addItem(post);
                }
                catch (Exception e){
                }
                // Runs after addItem, but the listed object is the same one, so the thumbnail
                // still reaches it; entries without media$thumbnail keep whatever thumbnailUrl
                // PostItem starts with.
                try{
                    post.thumbnailUrl =json_data.getJSONObject("media$thumbnail").getString("url") ;

                }catch (Exception e1){
                }

            }
        } catch (JSONException e1) {
        }
    }




    //Add a PostItem to the list of posts
    public void addItem(PostItem post) {

        posts.add(post);
    }

    public boolean useGridLayout() {
        return true;
    }
    /**
     * Downloads the feed twice: once to learn the total post count, then again asking for that
     * many results.
     */
    private class DownloadTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            mSwipeLayout.setRefreshing(true);
        }
        @Override
        protected String doInBackground(String... params) {
            String result= JSONDownloader.download(params[0]);
            try {
                // For example, a totalResults $t of 37 requests params[0] + "&max-results=37"; the
                // leading & expects the URL to already hold a query string. If the count can't be
                // read, the first response is returned instead.
                JSONObject countjo= new JSONObject(result).getJSONObject("feed").getJSONObject("openSearch$totalResults");
                int totalpost= Integer.parseInt(countjo.getString("$t"));

                return JSONDownloader.download(params[0]+"&max-results="+totalpost);

            }catch (Exception e){

            }return result;

        }


        @Override
        public void onPostExecute(String result) {
            // A screen left before the download ends has nothing to show it on.
            if (!isAdded()) return;
            SharedPreferences prefs = getContext().getSharedPreferences("MyData", Context.MODE_PRIVATE);
            // A failed download ("") keeps the cached response rather than overwriting it.
            if (result.length() == 0) result = prefs.getString(dataname, "");
            processJson(result);
            SharedPreferences.Editor editor = prefs.edit();
            // Stores whatever was parsed, so the next start or offline refresh opens with it.
            editor.putString(dataname, result);
            editor.commit();

            mSwipeLayout.setRefreshing(false);
            // A new adapter is needed because its constructor copies the freshly parsed posts; any
            // search text in effect is not reapplied until the query changes again.
            adapter = new FeedAdapter();
            rv.setAdapter(adapter);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read from the arguments, not the field, because a recreated fragment only has the
        // bundle.
        url = getArguments().getString("url");
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.search_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);

        MenuItem menuItem = menu.findItem(R.id.menu_search);
        SearchView searchView = (SearchView) menuItem.getActionView();
        // Each change of the query text refilters the current adapter; submitting returns false,
        // leaving the SearchView's own handling in place.
        searchView.setOnQueryTextListener(new SearchQueryListener());

    }
    class SearchQueryListener implements SearchView.OnQueryTextListener {
        @Override
        public boolean onQueryTextSubmit(String query) {

            return false;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            // Goes to whichever adapter is installed now; an adapter installed later starts
            // unfiltered.
            adapter.filter(newText);

            return false;
        }
    }

    //Shows the filtered posts; tapping one opens it in WebViewerActivity.
    public class FeedAdapter extends RecyclerView.Adapter<FeedAdapter.ViewHolder>   {
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent,
                                             int viewType) {
            View v = getActivity().getLayoutInflater().inflate(
                    R.layout.book_item, parent, false);
            ViewHolder vh = new ViewHolder(v);
            return vh;
        }
        /**
         * Case-insensitive substring match on titles: the query "Rice" keeps a title "fried rice",
         * and an empty query restores every post. It clears and refills the shared filteredposts
         * list that getItemCount and binding read.
         */
        public void filter(String characterText) {
            String characterText2 = characterText.toLowerCase();
            filteredposts.clear();
            if (characterText2.length() == 0) {
                filteredposts.addAll(posts);

            } else {
                for (PostItem post: posts) {

                    if (post.title.toLowerCase().contains(characterText2)) {
                        filteredposts.add(post);
                    }

                }

            }
            notifyDataSetChanged();
        }


        @Override
        public int getItemCount() {
            return filteredposts.size();
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            try {
                // A non-empty thumbnail URL is loaded by Picasso, with the icon shown on error;
                // otherwise the icon is set directly.
                if(filteredposts.get(position).thumbnailUrl.length()>0) {
                    Picasso.with(getActivity())
                            .load(filteredposts.get(position).thumbnailUrl)
                            .error(R.drawable.icon)
                            .into(holder.ic);
                }else {
                     holder.ic .setImageResource(R.drawable.icon);
                }
                holder. title.setText(filteredposts.get(position).title);
                // Html.fromHtml turns the post HTML into plain text for the preview.
                String webString= Html.fromHtml(filteredposts.get(position).content).toString();
                // Shows at most the first 150 characters. Any exception in binding is swallowed
                // after the earlier fields are set.
                holder.pub.setText(webString.substring(0,Math.min(150,webString.length())));


            } catch (Exception e) {
            }

        }
        public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener  {
            public ImageView ic;
            public TextView title;
            public TextView pub;
            public TextView vol;

            public ViewHolder(View view) {
                super(view);
                ic=(ImageView) view.findViewById(R.id.ic);
                title=(TextView) view.findViewById(R.id.title);
                vol=(TextView) view.findViewById(R.id.vol);
                pub=(TextView) view.findViewById(R.id.pub);
                view.setOnClickListener(this);
            }


            @Override
            public void onClick(View v) {
                final Intent intent = new Intent(getActivity(), WebViewerActivity.class);
                // getAdapterPosition indexes filteredposts, so a tap opens the row as shown after
                // filtering.
                PostItem post = filteredposts.get(getAdapterPosition());
                intent.putExtra("title", post.title);
                // The post HTML goes through three replaceAll substitutions before
                // WebViewerActivity receives it.
                intent.putExtra("content",post.content
                        .replaceAll("width=\"","class=\"wp-image-107 alignnone size-full\"  width=\"700\"")
                        .replaceAll("s400","s1600")
                        .replaceAll("style=\"margin-left: 1em; margin-right: 1em;\"",""));
                intent.putExtra("webads", webads);
                startActivity(intent);
            }
        }
        public PostItem getItem(int position) {
            return filteredposts.get(position);
        }

        /**
         * Empties both lists and redraws, leaving an empty list until the next parse installs a
         * new adapter.
         */
        public void reset(){
            posts.clear();
            filteredposts.clear();
            this.notifyDataSetChanged();
        }

        /**
         * Replaces the fragment's filteredposts with a copy of the current posts, so each adapter
         * starts by showing every post.
         */
        public FeedAdapter() {
            filteredposts= new ArrayList<PostItem>();
            filteredposts.addAll(posts);

        }

    }
}
