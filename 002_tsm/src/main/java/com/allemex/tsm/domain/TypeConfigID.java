/*
 * Package-private serializable pair of a string value and a numeric type, with plain accessors and
 * no behaviour of its own.
 */
package com.allemex.tsm.domain;

import java.io.Serializable;

class TypeConfigID implements Serializable {

  protected String value;
  protected long type;

  public String getValue() {
    return value;
  }

  public long getType() {
    return type;
  }


  public void setValue(String value) {
    this.value = value;
  }

  public void setType(long type) {
    this.type = type;
  }
}
