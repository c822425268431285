/*
 * Adds a list of Pet entries to what BaseResponse holds; the list stays null, not empty, until
 * setPets is called.
 */
package com.brivitec.brivitec.model;

import java.util.ArrayList;

public class NearbyResponse extends BaseResponse {
	private ArrayList<Pet> pets;

	public ArrayList<Pet> getPets() {
		return pets;
	}

	public void setPets(ArrayList<Pet> pets) {
		this.pets = pets;
	}
}
