/*
 * Stand-in for the ad-mediation SDK's ad-network entry (lost).
 */
package com.adsmogo.model.obj;

public class Ration implements Cloneable {
	public int type;
	public int timeOut;
	public String nid = "";
	public String name = "";
	public String key = "";
	public boolean isS2s;

	@Override
	public Ration clone() {
		try {
			return (Ration) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}
}
