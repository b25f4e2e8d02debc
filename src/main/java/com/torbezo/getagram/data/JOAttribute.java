/*
 * Pairs a name with one string value; JsonObj.MakeJsonObj writes each pair as a plain JSON member.
 */
package com.torbezo.getagram.data;

public class JOAttribute {
	protected String Name;
	protected String Value;
 
	public void setName(String value)
	{
		this.Name = value;
	}
 
	public String getName()
	{
		return this.Name;
	}
 
	public void setValue(String value)
	{
		this.Value = value;
	}
 
	public String getValue()
	{
		return this.Value; 
	}
}
