/*
 * Empty class with no fields or methods, so instances carry no data.
 */
package cn.draritro.sdk.entry;

public class RoleData {
}
