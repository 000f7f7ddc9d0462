/*
 * Pins down the behaviour of UtilBean's text and number helpers and of GeneralParser.parseInt. No
 * server is involved, since the class does not extend TesteBase.
 */
package br.com.renravik.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class UtilBeanTest {

    @Test
    public void tiraAcentosESinais() {
        // Expects lower case with accents removed, '&' written as 'e' and the final period
        // dropped, while commas, digits and the hyphen stay.
        assertEquals("avenida conselheiro nebias, 700 - paqueta e cia", UtilBean.TiraCaracterEspecial("Avenida Conselheiro Nébias, 700 - Paquetá & Cia."));
        assertEquals("sao joao acu", UtilBean.TiraCaracterEspecial("São João (Açu)?"));
    }

    @Test
    public void distanciaEmKmEntreDuasPosicoes() {
        // Santos (Rua Bahia) a São Paulo (Praça da Sé): 55,43 km em linha reta (haversine)
        assertEquals(55.43, UtilBean.distancia(-23.9671, -46.3352, -23.5503, -46.6339), 0.01);
        // Worked check: 0.0219° of latitude is about 2.435 km, and 0.0084° of longitude at -23.96°
        // is about 0.854 km; the square root of the sum of their squares gives 2.58.
        assertEquals(2.58, UtilBean.distancia(-23.9671, -46.3352, -23.9452, -46.3268), 0.01);
        // the same point: rounding must not take acos past 1 (NaN)
        assertEquals(0, UtilBean.distancia(-23.9719, -46.4086, -23.9719, -46.4086), 0.001);
    }

    @Test
    public void isnullTrocaNuloETextoNull() {
        assertEquals("", UtilBean.isnull((String) null, ""));
        // The literal text "null" counts as null too.
        assertEquals("-", UtilBean.isnull("null", "-"));
        assertEquals("120", UtilBean.isnull("120", ""));
        assertEquals("7", UtilBean.isnull((Object) 7, ""));
        assertEquals("x", UtilBean.isnull((Object) null, "x"));
        assertEquals(5, new UtilBean().isnull((Integer) null, 5));
    }

    @Test
    public void utf8ParaIsoGuardaOsAcentos() {
        assertEquals("Avenida Conselheiro Nébias, Paquetá", UtilBean.UTF8toISO("Avenida Conselheiro Nébias, Paquetá"));
    }

    @Test
    public void parseIntDaZeroEmVezDeErro() {
        assertEquals(42, GeneralParser.parseInt(" 42 "));
        assertEquals(0, GeneralParser.parseInt(null));
        assertEquals(0, GeneralParser.parseInt("PayPal"));
        // Digits inside other text are not picked out: any string that is not just a number after
        // trimming gives 0.
        assertEquals(0, GeneralParser.parseInt("<linked-list><dados><cd_status>6</cd_status></dados></linked-list>"));
    }
}
