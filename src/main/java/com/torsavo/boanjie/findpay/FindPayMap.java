package com.torsavo.boanjie.findpay;

import java.util.HashMap;

/**
 * JSON序列化自定义数据结构
 */

final public class FindPayMap extends HashMap<Object, Object> {

}
