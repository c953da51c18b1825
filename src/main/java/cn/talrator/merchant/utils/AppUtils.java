/*
 * Declares no members; the class is empty.
 */
package cn.talrator.merchant.utils;

public class AppUtils {

}
