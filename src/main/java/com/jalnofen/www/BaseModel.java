/*
 * Empty marker interface; implementing it adds no methods or behavior.
 */
package com.jalnofen.www;

public interface BaseModel {

}
