/*
 * Wraps a list of name/count pairs. A null list given to the constructor becomes a new empty list;
 * otherwise the caller's list is used, and addItem appends to that same list.
 */
package com.ixtania.myplay.activity.util;

import java.util.ArrayList;

public class NamedItemList {

	private ArrayList<Item>	items	= null;

	public NamedItemList( ArrayList<Item> items ) {

		super();
		this.items = items == null ? new ArrayList<Item>() : items;
	}

	public void addItem( String name, int count ) {

		Item item = new Item( name, count );
		items.add( item );

	}

	public static class Item {

		private String	name;
		private int		count;

		public Item( String name, int count ) {

			super();
			this.name = name;
			this.count = count;

		}

		public int getCount() {

			return count;
		}

		public String getName() {

			return name;

		}

	}
}
