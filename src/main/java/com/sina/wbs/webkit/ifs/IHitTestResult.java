/*
 * What an engine reports for a hit-tested page element: a type int and an extra string.
 */
package com.sina.wbs.webkit.ifs;

public interface IHitTestResult {
    int getType();

    String getExtra();
}
