/*
 * Pairs a name with a list of strings; JsonObj.MakeJsonObj writes each pair as one JSON array
 * member.
 */
package com.torbezo.getagram.data;

import java.util.List;

public class JARRAttribute {
	private String Name;
	private List<String> Value;
	public void setName(String value) {this.Name = value;}
	public String getName() {return this.Name;}
	public void setValue(List<String> value) {this.Value = value;}
	public List<String> getValue() {return this.Value;}

}
