/*
 * Firebase record holding a viewer uid; extra database fields are ignored.
 */
package com.dalrario.mmtv.pyar;

import com.google.firebase.database.IgnoreExtraProperties;

@IgnoreExtraProperties
public class PlusViewer {

    public String uid;

    public PlusViewer(){

         }

    public PlusViewer(String uid) {
        this.uid = uid;
    }
}
