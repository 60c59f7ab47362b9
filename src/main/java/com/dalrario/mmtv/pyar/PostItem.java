/*
 * Plain holder for a post's updated, title, content and thumbnail strings.
 */
package com.dalrario.mmtv.pyar;

public class PostItem{

	public String updated = "";
	public String title = "";
	public String content = "";
	public String thumbnailUrl = "";
}
