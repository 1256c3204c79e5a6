/*
 * Implements the fence model with a constructor and an argument parser that both do nothing.
 */
package com.jalnofen.www.actfence;

import android.os.Bundle;

public class FenceModel implements FenceContract.Model {

    FenceModel() {
    }

    @Override
    public void parsingArguments(Bundle bundle) {
    }
}
