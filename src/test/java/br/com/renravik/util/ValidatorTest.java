/*
 * Fixes what Validator accepts for a CPF, a date in a given pattern, an e-mail address and a blank
 * string, including null, which must give false or true rather than throw.
 */
package br.com.renravik.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ValidatorTest {

    @Test
    public void cpfConfereOsDoisDigitosVerificadores() {
        // Check digits of 529982247: weights 10 down to 2 give 295, and 2950 mod 11 is 2; adding
        // that 2 with weights 11 down to 2 gives 347, and 3470 mod 11 is 5.
        assertTrue(Validator.isValidCPF("529.982.247-25"));
        assertTrue(Validator.isValidCPF("12345678909"));
        assertFalse(Validator.isValidCPF("52998224735"));
        assertFalse(Validator.isValidCPF("52998224726"));
        // Its check digits do compute to 1 and 1, so repeated digits must be refused by a rule of
        // their own.
        assertFalse(Validator.isValidCPF("11111111111"));
        assertFalse(Validator.isValidCPF("5299822472"));
        assertFalse(Validator.isValidCPF("5299822472a"));
        assertFalse(Validator.isValidCPF(null));
    }

    @Test
    public void dataSoQuandoExisteEOcupaOTextoTodo() {
        assertTrue(Validator.isValidDate("ddMMyyyy", "29022024"));
        assertFalse(Validator.isValidDate("ddMMyyyy", "29022023"));
        // April has 30 days, so the parse may not roll over into May.
        assertFalse(Validator.isValidDate("ddMMyyyy", "31042020"));
        assertFalse(Validator.isValidDate("ddMMyyyy", "0101199"));
        assertFalse(Validator.isValidDate("ddMMyyyy", "010119901"));
        assertFalse(Validator.isValidDate("ddMMyyyy", "01/01/90"));
        assertFalse(Validator.isValidDate("ddMMyyyy", ""));
    }

    @Test
    public void emailPrecisaDeNomeArrobaEDominio() {
        assertTrue(Validator.isEmailValid("ana.souza@exemplo.com.br"));
        assertFalse(Validator.isEmailValid("ana@exemplo"));
        assertFalse(Validator.isEmailValid("ana.exemplo.com"));
        assertFalse(Validator.isEmailValid("ana souza@exemplo.com"));
        assertFalse(Validator.isEmailValid(null));
    }

    @Test
    public void brancoOuNulo() {
        assertTrue(Validator.isBlankOrNull(null));
        assertTrue(Validator.isBlankOrNull(" \t "));
        assertFalse(Validator.isBlankOrNull(" a "));
    }
}
