/*
 * Lists the posts stored under the Firebase path "/myanmarseries/post/pyar/" in a single-column
 * RecyclerView, newest first. onCreateView attaches a value listener that rebuilds both lists and
 * a new LastEpAdapter on every change, then hides the wait layout. onDestroyView removes that
 * listener. Tapping a row opens NextActivity with that post's fields and cate 5. The fab opens
 * NextActivity with the path, the host's "link" extra and cate 4.
 */
package com.dalrario.mmtv.pyar;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Collections;

public class EpisodeFragment extends Fragment
{

	

	ArrayList<Blog> posts;
	ArrayList<Blog> allmposts;
	ArrayList<Blog> epposts;
	ArrayList<Blog> koreaposts;

	ArrayList<String> postKeys;
	ArrayList<String> allmpostKeys;
	ArrayList<String> eppostKeys;
	ArrayList<String> koreapostKeys;

	FloatingActionButton fab;
	LastEpAdapter lastepadapter;

	String path;

	String title;
	String categoryId;
	String downloadUrl = "";
	private DatabaseReference databaseReference;
	private DatabaseReference ref;
	private RecyclerView recyclerView;
	private FirebaseDatabase mFirebaseInstance;
	private DatabaseReference mFirebaseDatabase;
	private ValueEventListener postListener;
	LinearLayout waitrl;
	String mainviewer;
	View v;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		v = inflater.inflate(R.layout.recycler_layout, container, false);

		mainviewer = "/myanmarseries/viewer/nine/";

		mFirebaseInstance = FirebaseDatabase.getInstance();

            
		// This must run after inflation, because waitrl is looked up in v. It must also run before
		// the listener fires, because onDataChange hides waitrl.
		waitPr();

		recyclerView = (RecyclerView) v.findViewById(R.id.recyclerview);
		fab = (FloatingActionButton) v.findViewById(R.id.fab);

		recyclerView.setHasFixedSize(true);

		path = "/myanmarseries/post/pyar/";

		// A span count of 1 makes the grid a plain single-column list.
		recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 1));

		ref = FirebaseDatabase.getInstance().getReference().child(path);




		mFirebaseDatabase = mFirebaseInstance.getReference(mainviewer);


		// Attach a listener to read the data at our posts reference
		postListener = new ValueEventListener() {
			// Each snapshot holds the whole path, so the lists are rebuilt from nothing rather
			// than patched.
			@Override
			public void onDataChange(DataSnapshot dataSnapshot) {
				posts = new ArrayList<Blog>();

				postKeys = new ArrayList<String>();

				for (DataSnapshot postSnapshot: dataSnapshot.getChildren())
				{
					Blog post = postSnapshot.getValue(Blog.class);

					posts.add(post);

					postKeys.add(postSnapshot.getKey());

				}

				// Both lists are reversed in the same way, so posts[i] still matches postKeys[i].
				// Children are delivered in key order, so keys a, b, c become c, b, a, which puts
				// the last child first.
				Collections.reverse(posts);
				Collections.reverse(postKeys);

				lastepadapter = new LastEpAdapter(posts, postKeys);
				recyclerView.setAdapter(lastepadapter);

				waitrl.setVisibility(View.GONE);

			}

			@Override
			public void onCancelled(DatabaseError databaseError){

			}
		};
		
		// The listener fires once with the current data, then again on every change under the
		// path, until onDestroyView removes it.
		ref.addValueEventListener(postListener);
		
		
        fab.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View p1){				

				Intent it = new Intent(getContext(), NextActivity.class);
				it.putExtra("path", path);
				// This launch sends cate 4 with the path, id and link, while a tapped post sends
				// cate 5 with the post's fields.
				it.putExtra("cate", 4);
				// The host activity's "link" extra is passed on unchanged.
				it.putExtra("link", getActivity().getIntent().getStringExtra("link"));
				it.putExtra("id",categoryId);
				it.putExtra("title", "Create Video Category");
				startActivity(it);

			}
		});

		
		return v;
	}

	@Override
	public void onDestroyView() {
		// The next onCreateView attaches a new listener.
		ref.removeEventListener(postListener);
		super.onDestroyView();
	}


/////////////////////Last Episode Start //////////////////////
	public class LastEpAdapter extends RecyclerView.Adapter<ViewHolder>
	{

		ArrayList<String> epostKey;
		ArrayList<Blog> epost;

		/**
		 * The adapter keeps references to the caller's lists, not copies, so reset clears the same
		 * list that posts points to.
		 */
		public LastEpAdapter(ArrayList<Blog> post, ArrayList<String> postKey){

			this.epost = post;

			this.epostKey = postKey;
		}

		@Override public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
		{

			// Passing parent with attachToRoot false lets the row pick up the RecyclerView's
			// layout params without being added twice.
			View view = getActivity().getLayoutInflater().inflate(R.layout.feed_item,parent,false);

			return new ViewHolder(view);
		}

		@Override
		public int getItemCount(){

			return epost.size();
		}

		@Override public void onBindViewHolder(ViewHolder holder, int position)
		{

			// model is final so the click listener can capture it. Every bind sets a fresh
			// listener, so a recycled holder never opens its previous item.
			final Blog model = epost.get(position);

			holder.title.setText(model.getTitle());
			holder.setImage(model.getCover());
            holder.vol.setText(model.getVol());
			
		
			holder.itemView.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View p1)
					{

						Intent intent = new Intent(getContext(), NextActivity.class);
						intent.putExtra("title", model.getTitle());
						intent.putExtra("vol", model.getVol());
						intent.putExtra("image", model.getCover());
						// ApkView uses "size" as the download address and "length" as the play
						// URI, so those two getters must return links.
						intent.putExtra("video", model.getVideo());
						intent.putExtra("length", model.getLength());
						intent.putExtra("size", model.getSize());
						intent.putExtra("cate", 5);
						startActivity(intent);

					}
				});
		}

		public Blog getItem(int position){

			return epost.get(position);
		}

		public void reset(){
			
			// notifyDataSetChanged makes the list redraw as empty.
			epost.clear();
			epost.clear();
			
			notifyDataSetChanged();
			
		}
		
	}

//////////////////////Last Episode end ///////////////////////
    private void waitPr(){
        // The lookup fails if v has not been inflated, so this only works after onCreateView's
        // inflate call.
        waitrl = (LinearLayout) v.findViewById(R.id.waitrl);
        waitrl.setVisibility(View.VISIBLE);
    }



}
