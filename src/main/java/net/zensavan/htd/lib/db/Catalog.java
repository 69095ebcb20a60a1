/*
 * Serializable catalog row, passed between screens in bundles and extras.
 */
package net.zensavan.htd.lib.db;

import java.io.Serializable;

public class Catalog implements Serializable {
	public String name;
	public byte[] img;
	public int size;
	public int id;
	public boolean lock;
}
