/*
 * Mutable holder of two untyped objects; it has no equals or hashCode of its own, so Pairs with
 * equal contents stay distinct in a hash set.
 */
package pers.mbaeurle.base;

public class Pair {
  
  private Object mFirst = null;
  private Object mSecond = null;
  
  public Pair() {}
  
  public Pair(Object first, Object second) {
    mFirst = first;
    mSecond = second;
  }
  
  public void setFirst(Object first) {
    mFirst = first;
  }
  
  public void setSecond(Object second) {
    mSecond = second;
  }
  
  public Object getFirst() {
    return mFirst;
  }
  
  public Object getSecond() {
    return mSecond;
  }
}
