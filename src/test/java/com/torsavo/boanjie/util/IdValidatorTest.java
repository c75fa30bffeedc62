package com.torsavo.boanjie.util;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class IdValidatorTest {

    @Test
    public void idCardCheckDigit() {
        assertTrue(IdValidator.isValidIdCard("11010519491231002X"));
        assertTrue(IdValidator.isValidIdCard("11010519491231002x"));
        assertTrue(IdValidator.isValidIdCard("440524188001010014"));
        // 校验码错误
        assertFalse(IdValidator.isValidIdCard("110105194912310021"));
        assertFalse(IdValidator.isValidIdCard("440524188001010015"));
        // 出生日期不合法
        assertFalse(IdValidator.isValidIdCard("110105194913310029"));
        assertFalse(IdValidator.isValidIdCard("11010519491231002"));
        // 15位老身份证
        assertTrue(IdValidator.isValidIdCardLegacy("110105491231002"));
        assertFalse(IdValidator.isValidIdCardLegacy("11010549123100X"));
    }

    @Test
    public void mobilePhone() {
        assertTrue(IdValidator.isValidPhone("13800138000"));
        assertTrue(IdValidator.isValidPhone("19912345678"));
        assertFalse(IdValidator.isValidPhone("12800138000"));
        assertFalse(IdValidator.isValidPhone("1380013800"));
        assertFalse(IdValidator.isValidPhone("138 0013 8000"));
        assertFalse(IdValidator.isValidPhone(null));
    }
}
