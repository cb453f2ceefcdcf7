package com.sellelor.uc.biz.contact;

import android.support.annotation.NonNull;

/**
 * Ordering uses only the first character of sortLetter, while equals and hashCode use only name.
 */
public class SortKey implements Comparable
{
  public String name;
  public String sortLetter;
  
  public SortKey(String name) {
    this.name = name;
  }

  @Override
  public int hashCode()
  {
    // A null name hashes to 31. A non-null name hashes to 31 plus the name's hash.
    int result = 31;
    result = name != null ? 31 + name.hashCode() : result;
    return result;
  }

  @Override
  public boolean equals(Object obj)
  {
    boolean result = false;
    result = ((obj instanceof SortKey)) && (name != null) && (name.equals(((SortKey)obj).name));
    return result;
  }

  @Override
  public int compareTo(@NonNull Object another)
  {
    return compareBySortLetter((SortKey)another);
  }

  /*
   * @return 0 identical <br>
   * > 0 this bigger than another <br>
   * < 0 this smaller than another
   */
  public int compareBySortLetter(@NonNull SortKey another)
  {
    // A null sortLetter on this side alone gives -1. A null on the other side alone gives 1. Both null gives 0.
    int result = 1;
    if (sortLetter != null) {
      if (another.sortLetter != null)
      {
        result = this.sortLetter.charAt(0) - another.sortLetter.charAt(0);;
      }
    }
    else
    {
      result = another.sortLetter != null ? -1 : 0;
    }
    return result;
  }
  
}
