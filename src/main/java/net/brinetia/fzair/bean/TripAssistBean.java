/*
 * Keeps a list of trip assist entries, each pairing a title with an image resource id.
 */
package net.brinetia.fzair.bean;

import java.util.ArrayList;
import java.util.List;

public class TripAssistBean
{
	List<Assist> listAssit = new ArrayList<Assist>();

	public static class Assist
	{
		public String title;
		public int imgResource;
	}

}
