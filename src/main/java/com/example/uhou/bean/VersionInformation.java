/*
 * Holds a result code and one version record with id, name, description and URL.
 */
package com.example.uhou.bean;

public class VersionInformation {
	
	public int result;
	public Version version;
	public class Version{
		public int id;
		public String name;
		public String description;
		public String url;
		
	}

}
