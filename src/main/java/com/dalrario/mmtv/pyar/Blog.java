package com.dalrario.mmtv.pyar;

import com.google.firebase.database.IgnoreExtraProperties;

/**
 * One database entry: a slider item (title, cover, link), an episode or a series row. Unknown
 * database keys are ignored. Firebase needs the empty constructor to read this class.
 */
@IgnoreExtraProperties
public class Blog {

    public String title;
    public String cover;
    public String link;
    public String vol;
    public String video;
    public String length;
    public String size;
    public String path;

    public Blog() {

    }

    public String getTitle() {
        return title;
    }

    public String getCover() {
        return cover;
    }

    public String getLink() {
        return link;
    }

    public String getVol() {
        return vol;
    }

    public String getVideo() {
        return video;
    }

    public String getLength() {
        return length;
    }

    public String getSize() {
        return size;
    }

    public String getPath() {
        return path;
    }
}
