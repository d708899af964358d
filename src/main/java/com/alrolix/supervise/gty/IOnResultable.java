package com.alrolix.supervise.gty;

import android.content.Intent;

/**
 * Receives the results of activities started from a fragment; true means the result was consumed.
 */
public interface IOnResultable {
    boolean handleResult(int requestCode, int resultCode, Intent data);
}
