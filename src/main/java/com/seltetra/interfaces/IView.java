/*
 * Marker with no methods, extended by the view interface of each contract shown.
 */
package com.seltetra.interfaces;

public interface IView {
}
