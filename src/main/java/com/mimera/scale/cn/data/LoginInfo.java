/*
 * Empty class with no fields or methods; instances carry no data.
 */
package com.mimera.scale.cn.data;

public class LoginInfo {
}
