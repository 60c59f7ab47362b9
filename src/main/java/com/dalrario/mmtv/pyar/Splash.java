/*
 * Turns on disk persistence, then listens to mmtvserver and checks each server entry in it. An
 * entry set to off shows its server_error as a toast. Any other entry reads appslider/mmtv/ once
 * and collects each slider item's title, cover and link into three lists, reversed so the last
 * child comes first. After a one-second wait on a background thread, it starts MainActivity with
 * those lists and the entry's zapp as "link". The splash finishes itself in onPause, and onDestroy
 * removes the server listener.
 */
package com.dalrario.mmtv.pyar;

import adrt.ADRTLogCatReader;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

public class Splash extends AppCompatActivity
{
  ImageView logo;
  TextView tt;
  TextView dat;
  String title;
  private DatabaseReference lsmref;
  private DatabaseReference serverref;
  private ServerListener serverListener;
  public Intent intent;

  Calendar calendar;
  String img4;
  String img3;
  String img2;
  String img1;
  String tit4;
  String tit3;
  String tit2;
  String tit1;
  ArrayList<String> list;
  ArrayList<String> img;
  ArrayList<String> vol;
  ArrayList<String> vdo;
  ArrayList<String> length;
  ArrayList<String> size;
  ConnectivityManager connec;
  String cvlink;
  SharedPreferences sharedpreferences;
  SharedPreferences.Editor editor;



  @Override
   protected void onCreate(Bundle savedInstanceState)
    {
        ADRTLogCatReader
			.onContext(this, "com.aide.ui");
      super.onCreate(savedInstanceState);
      setContentView(R.layout.splash);
      // setPersistenceEnabled must run before the database is used in any other way; if the
      // activity is created again in the same process, the call throws and the error is ignored.
      try {
          FirebaseDatabase.getInstance().setPersistenceEnabled(true);
      } catch (Exception e) {
          // already set up, use the previous instance
      }

      lsmref = FirebaseDatabase.getInstance().getReference().child("appslider/mmtv/");
      serverref = FirebaseDatabase.getInstance().getReference("mmtvserver");
        // This listener stays attached until the splash is destroyed, so every change to mmtvserver
        // meanwhile runs the check again.
        serverListener = new ServerListener();
        serverref.addValueEventListener(serverListener);
    }
    class ServerListener implements ValueEventListener{
        @Override
        public void onDataChange(DataSnapshot p1) {
            // Each child is checked on its own. Every child not set to off, or without a status,
            // calls canGo and reads the slider once.
            for (DataSnapshot snap: p1.getChildren()){
                String server_status = (String) snap.child("server").getValue();
                String server_error = (String) snap.child("server_error").getValue();
                String app_link = (String) snap.child("zapp").getValue();
                if ("off".equals(server_status)){
                    // String concatenation turns a missing server_error into the text "null".
                    Toast.makeText(Splash.this, "" + server_error, Toast.LENGTH_SHORT).show();
                }else{
                    // If zapp is missing, app_link is null and is passed on unchanged.
                    canGo(app_link);
                }
            }
        }
        @Override
        public void onCancelled(DatabaseError p1) {
        }
    }
    private void canGo(String param){
        // A single read means later slider changes do not launch MainActivity again.
        lsmref.addListenerForSingleValueEvent(new LinkListener(param));
    }
    class LinkListener implements ValueEventListener{
        private final String zapp;
        @Override
        public void onDataChange(DataSnapshot p1) {
            // New lists go into the activity fields on each read. The launch thread reads those
            // fields, not copies of them, when it wakes.
            list = new ArrayList<String>();
            img = new ArrayList<String>();
            vol = new ArrayList<String>();


            for (DataSnapshot snap: p1.getChildren()){
                Blog blog = snap.getValue(Blog.class);
                list.add(blog.getTitle());
                img.add(blog.getCover());
                vol.add(blog.getLink());
            }
            // All three lists are reversed together, so index i still matches across them; for
            // example, children A, B, C give [C, B, A].
            Collections.reverse(list);
            Collections.reverse(img);
            Collections.reverse(vol);
            // Database callbacks run on the main thread, so the delay runs on its own thread to
            // keep the main thread free.
            new DelayedLaunchThread(zapp).start();

        }
        @Override
        public void onCancelled(DatabaseError p1) {
        }
        LinkListener(String passed){
            zapp = passed;
        }
        class DelayedLaunchThread extends Thread{
            private final String zapp;

            @Override
            public void run(){

                try{
                    // The launch waits 1000 ms.
                    sleep(1000);

                }catch(InterruptedException e){
                    e.printStackTrace();

                }finally{
                    // Launching inside finally means MainActivity starts even if the sleep is
                    // interrupted.
                    intent = new Intent(Splash.this,MainActivity.class);
                    intent.putStringArrayListExtra("list",list);
                    intent.putStringArrayListExtra("img",img);
                    intent.putStringArrayListExtra("vol",vol );
                    intent.putExtra("link",zapp);
                    startActivity(intent);

                }
            }
            DelayedLaunchThread(String passed){
                zapp = passed;
            }
        }
    }
    @Override
    protected void onPause() {
        super.onPause();
        // Starting MainActivity pauses the splash, so the splash finishes and does not stay in the
        // back stack.
        finish();
    }
    @Override
    protected void onDestroy() {
        // Without this, later changes to mmtvserver would keep calling canGo after the activity is
        // gone.
        serverref.removeEventListener(serverListener);
        super.onDestroy();
    }
}
