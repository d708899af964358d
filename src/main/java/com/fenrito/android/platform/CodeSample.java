/*
 * Holds a few fields and methods with no behaviour: toString returns the fixed text "Sample", show
 * and reverse have empty bodies, and validateIndex always returns false.
 */
package com.fenrito.android.platform;

public class CodeSample {
    private static final int CODE = 1 ;
    private boolean hasSample;
    private boolean hasNext;
    public  static final String PUB_NAME ="Sample";
    public String tag;
    protected int index;
    protected int times ;
    @Override
    public String toString (){
        return "Sample" ;
    }
    public void show () {
    }
    private boolean validateIndex(){
        return false;
    }
    protected void reverse () {

    }
}
