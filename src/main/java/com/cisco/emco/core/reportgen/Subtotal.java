/*
 * Keeps a running sum per report column in three parallel vectors: an on-column name, an of-column
 * name, and a value string starting at "0". `addToVector` appends one entry to each vector,
 * `addValueToVector` adds to the value at the matching of-column, and `resetValue` zeroes an
 * entry. Values are stored as strings and reparsed on each read. Exceptions are printed to stderr
 * and swallowed, so lookups fall back to false, 0 or an empty vector.
 */
package com.cisco.emco.core.reportgen;

import java.util.Vector;

class Subtotal {

  /**
   * Holds the last sum computed; it is overwritten on every update.
   */
  private double total = 0.0;

  private Vector onColumn = null;

  private Vector ofColumn = null;

  private Vector valueVector = null;

  Subtotal() {
    try {
      onColumn = new Vector();
      ofColumn = new Vector();
      valueVector = new Vector();
    } catch (Exception ex) {
      System.err.println(ex.toString());
    }
  }

  void addToVector(String stronColumn, String strofColumn) {
    try {
      this.onColumn.addElement(stronColumn.toString());
      this.ofColumn.addElement(strofColumn.toString());
      this.valueVector.addElement(Integer.toString(0));
    } catch (Exception ex) {
             System.err.println(ex.toString());
    }
  }

  Vector getVector() {
    return this.valueVector;
  }

  Vector getofColumnVector() {
    return this.ofColumn;
  }

  /**
   * True only when both the on-column and the of-column lists are non-empty.
   */
  boolean checkVectors() {
    boolean hasColumns = false;
    try {
      if (!this.onColumn.isEmpty() && !this.ofColumn.isEmpty())
        hasColumns = true;
      return hasColumns;
    } catch (Exception ex) {
      return hasColumns;
    }
  }

  boolean isThisColumn(String strin) {
    boolean flag = false;
    try {
      if (this.onColumn.contains(strin.toString()))
        flag = true;
      else
        flag = false;
    } catch (Exception ex) {
      flag = false;
    }
    return flag;
  }

  /**
   * Returns, as decimal strings, every index whose on-column equals `strin`; for example, [A,B,A]
   * with "A" gives ["0","2"].
   */
  Vector getPosition(String strin) {
    Vector position = new Vector();
    try {
      if (this.onColumn != null) {
        for (int a = 0; a < this.onColumn.size(); a++) {
          if (this.onColumn.elementAt(a).toString().compareTo(strin) == 0)
            position.addElement(Integer.toString(a));
        }
        return position;
      }
    } catch (Exception ex) {
      System.err.println(ex.toString());
    }
    return position;
  }

  /**
   * Returns the last matching of-column index; no match also returns 0, the same as a match at
   * index 0.
   */
  int getPosition(String strin, int in) {
    int position = 0;
    try {
      if (this.ofColumn != null) {
        for (int a = 0; a < this.ofColumn.size(); a++) {
          if (this.ofColumn.elementAt(a).toString().compareTo(strin) == 0)
            position = a;
        }
        return position;
      }
    } catch (Exception ex) {
      System.err.println(ex.toString());
    }
    return position;
  }

  /**
   * An index out of range or an unparseable value gives 0.
   */
  double getValue(int inPos) {
    double val = 0;
    try {
      val = Double.valueOf(this.valueVector.elementAt(inPos).toString())
            .doubleValue();
    } catch (Exception ex) {
      System.err.println(ex.toString());
    }
    return val;
  }

  /**
   * Adds the parsed `strin` to the entry at the first matching of-column; for example, adding
   * "2.5" and then "1" to "0" stores "3.5". Synchronized so concurrent adds on one instance do not
   * lose an update between the read and the write.
   */
  synchronized void addValueToVector(String strin, String strpos) {
        int pos = 0;
        double sum = 0.0;
        try {
            pos = this.ofColumn.indexOf(strpos);
            if (pos >= 0) {
                sum = Double.valueOf(this.valueVector.elementAt(pos).toString()).doubleValue();
                this.total = sum + Double.valueOf(strin).doubleValue();
                this.valueVector.setElementAt(Double.toString(this.total), pos);
            }
        }
        catch (Exception ex) {
            System.err.println(ex.toString());
        }
    }

  /**
   * Zeroes the entry at index `in` only when that on-column equals `strin`; an index out of range
   * is caught and printed.
   */
  void resetValue(String strin, int in) {
    try {
      double izero = 0.0;
      if (this.onColumn != null) {
        if (this.onColumn.elementAt(in).toString().compareTo(strin) == 0)
          try {
            this.valueVector.setElementAt(Double.
                                          toString(izero), in);
          } catch (ArrayIndexOutOfBoundsException ex) {
            System.err.println(ex.toString());
          }
      }
    } catch (Exception ex) {
      System.err.println(ex.toString());
    }
  }
  }
