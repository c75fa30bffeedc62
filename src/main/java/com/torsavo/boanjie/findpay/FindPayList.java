package com.torsavo.boanjie.findpay;

import java.util.ArrayList;

/**
 * JSON序列化自定义数据结构
 */

final public class FindPayList extends ArrayList<Object> {

}
