package com.igaworks.adpopcorn.api;

/**
 * Setter contract for request parameters. Only setUserFilter takes a key, as a tag with its value.
 */
public interface ParameterBase {

  /**
   * Set Usn Value
   */
  public abstract void setUsn(String arg_usn);
  
  /**
   * Set Market Place
   */
  public abstract void setMarketPlace(String arg_mp);
  
  /**
   * Set Mc Value
   */
  public abstract void setMc(String arg_mc);
  
  /**
   * Set Hash Key
   */
  public abstract void setHashKey(String arg_hk);
  
  /**
   * Set User_Filters
   */
  public abstract void setUserFilter(String tag, String value);
}
