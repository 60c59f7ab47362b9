/*
 * Shows the entries under /myanmarseries/list/ in a two-column grid that updates live through a
 * FirebaseRecyclerAdapter. Each bound row shows its title, cover and vol, and reads once how many
 * view records sit under mainviewer plus the entry's path. Tapping a row first pushes a PlusViewer
 * record under that path and then starts NextActivity with the entry's fields and cate 7. The fab
 * starts NextActivity with cate 4, the list path and the current item count. The wait layout shown
 * at creation is hidden once rows are bound, and onDestroyView cleans up the adapter.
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

import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

public class RecSeriesFragment extends Fragment {

  private DatabaseReference ref;
  String path;
  String title,aa;
  private RecyclerView recyclerView;
  FloatingActionButton fab;
    private DatabaseReference mFirebaseDatabase;
    private FirebaseDatabase mFirebaseInstance;
  private DatabaseReference fbDb;
    LinearLayout waitrl;
    String mainviewer;
  private FirebaseRecyclerAdapter recyclerAdapter;

  View view;



  @Override
  public View onCreateView(LayoutInflater inflator,ViewGroup container, Bundle bundle) {

    // view must be set before waitPr runs, because waitPr finds the wait layout through it.
    view = inflator.inflate(R.layout.recycler_layout,container,false);
      // addVote writes under this prefix and populateViewHolder reads under it, so both use the
      // same node for a post; for example, path "abc" gives "/allmyanmar/views/post/sitepyo/abc".
      mainviewer="/allmyanmar/views/post/sitepyo/";
      mFirebaseInstance = FirebaseDatabase.getInstance();
      // The wait layout stays visible until the adapter binds a row, so an empty list leaves it
      // showing.
      waitPr();


    recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
    fab = (FloatingActionButton) view.findViewById(R.id.fab);

    recyclerView.setHasFixedSize(true);
    path = "/myanmarseries/list/";
    recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
    ref = FirebaseDatabase.getInstance().getReference().child(path);
      //setup database connection
      mFirebaseDatabase = mFirebaseInstance.getReference(mainviewer);


      // The field is null on the first call, and once set it keeps the root reference for later
      // views of this fragment.
      if (fbDb == null) {
      fbDb = FirebaseDatabase.getInstance().getReference();
    }


      // The adapter listens on ref and maps each child to a Blog, which is bound into a vdo_item
      // row.
      recyclerAdapter = new VideoAdapter(
              Blog.class,
              R.layout.vdo_item,
              ViewHolder.class,
                    ref
              );

    recyclerView.setAdapter(recyclerAdapter);
    // The listener keeps this adapter, so the id it sends is the item count at the moment of the
    // tap.
    fab.setOnClickListener(new FabClickListener(recyclerAdapter));

    return view;
  }

  @Override
  public void onDestroyView() {
    // Detaches the adapter's database listener; the next onCreateView makes a new adapter.
    recyclerAdapter.cleanup();
    super.onDestroyView();
  }

    /**
     * push() makes a new key on each call, so each tap adds one child, and the next count read for
     * that post is one higher.
     */
    private void addVote(String key){
        PlusViewer pv = new PlusViewer("uidpr");
        //record a view under the post's key

        mFirebaseDatabase.child(key).push().setValue(pv);

    }
    private void waitPr(){
        waitrl = (LinearLayout) view.findViewById(R.id.waitrl);
        waitrl.setVisibility(View.VISIBLE);
    }


  /**
   * Shows how many children the snapshot has as the count text. A cancelled read leaves the text
   * as it was.
   */
  class VideoCountListener implements ValueEventListener {
    private final ViewHolder holder;

    VideoCountListener(ViewHolder holder) {
      this.holder = holder;
    }

    @Override
    public void onDataChange(DataSnapshot p1) {
      // getChildrenCount returns a long, so it is narrowed to int for display.
      int videoCount = (int) p1.getChildrenCount();
      holder.count.setText("" + videoCount);
    }

    @Override
    public void onCancelled(DatabaseError p1) {
    }
  }

  private class VideoAdapter extends FirebaseRecyclerAdapter<Blog, ViewHolder> {

    public VideoAdapter(Class<Blog> modelClass,int modelLayout,Class<ViewHolder> viewHolderClass,DatabaseReference reference) {
      super(modelClass,modelLayout,viewHolderClass,reference);
    }

    @Override
    protected void populateViewHolder(ViewHolder ht,Blog model,int pos) {
       // This runs on every bind, but only the first call changes anything.
       waitrl.setVisibility(View.GONE);
      ht.title.setText(model.getTitle());
      ht.setImage(model.getCover());
      ht.vol.setText(model.getVol());



        // A single-value read fetches the count once per bind and does not track later votes; a
        // recycled holder reads again when it is bound again.
        fbDb.child(mainviewer + model.getPath()).addListenerForSingleValueEvent(new VideoCountListener(ht));//count the views recorded for this post
      ht.itemView.setOnClickListener(new VideoClickListener(model));
    }

    class VideoClickListener implements View.OnClickListener {

      private final Blog model;

      @Override
      public void onClick(View p1) {
          // setValue is asynchronous, so the activity starts without waiting for the write.
          addVote(model.getPath());
        final Intent i = new Intent(getContext(),NextActivity.class);
        i.putExtra("title",model.getTitle());
        i.putExtra("vol",model.getVol());
        i.putExtra("image",model.getCover());
        i.putExtra("video",model.getVideo());
          i.putExtra("length",model.getLength());
          i.putExtra("size",model.getSize());
        // The fab sends cate 4, so this value marks a launch from a row.
        i.putExtra("cate",7);
        startActivity(i);
      }

      VideoClickListener(Blog passed) {
        model = passed;
      }
    }
  }

  class FabClickListener implements View.OnClickListener {

    private final FirebaseRecyclerAdapter recyclerAdapter;

    @Override
    public void onClick(View p1) {

      final Intent i = new Intent(getContext(),NextActivity.class);
      i.putExtra("path",path);
      i.putExtra("cate",4);
      // Forwards the host activity's "link" extra, which is null if the extra is absent.
      i.putExtra("link",getActivity().getIntent().getStringExtra("link"));
      // For example, with 5 rows bound, id is 5.
      i.putExtra("id",recyclerAdapter.getItemCount());
      i.putExtra("title","Create Video Category");
      startActivity(i);





    }

    FabClickListener(FirebaseRecyclerAdapter passed){
      recyclerAdapter = passed;
    }
  }
}
