/*
 * Serializable wrapper around a public list of provinces; each province keeps a private id and
 * name with no accessors.
 */
package com.bradevio.ui.bean;

import java.io.Serializable;
import java.util.List;

public class AreaBean implements Serializable {
	private static final long serialVersionUID = 2582579829384764487L;
	public  List<Province> provincies;
	

	public class Province implements Serializable {
		private static final long serialVersionUID = -890614041615459014L;
		private String id;
		private String name;
	}
}
