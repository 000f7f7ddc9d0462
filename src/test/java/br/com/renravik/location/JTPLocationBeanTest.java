/*
 * Checks the bean's reverse and forward geocoding against servidor.Servidor, which TesteBase
 * starts and puts behind the JVM's HTTP proxy, so the expected streets and coordinates are those
 * of that server's seed file.
 */
package br.com.renravik.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import br.com.renravik.TesteBase;

import java.net.ServerSocket;

import org.junit.Test;

public class JTPLocationBeanTest extends TesteBase {

    @Test
    public void enderecoDaPosicao() throws Exception {
        JTPLocationBean l = new JTPLocationBean();
        l.AchaEnderecoPorLatitudeLongitudeGoogle("-23.9452", "-46.3268");
        assertEquals("Avenida Ana Costa", l.getEndereco());
        assertEquals("300", l.getNumero());
        assertEquals("Vila Mathias", l.getBairro());
        assertEquals("Santos", l.getCidade());

        JTPLocationBean invalida = new JTPLocationBean();
        // Coordinates that are not numbers must leave the street null rather than throw.
        invalida.AchaEnderecoPorLatitudeLongitudeGoogle("norte", "sul");
        assertNull(invalida.getEndereco());
    }

    @Test
    public void posicaoDoEndereco() throws Exception {
        JTPLocationBean l = new JTPLocationBean();
        assertTrue(l.AchaLatitudeLongitudePeloEnderecoGoogle("Rua Azevedo Sodré", "85", "Santos"));
        assertEquals("-23.9702", l.getLatitude());
        assertEquals("-46.3143", l.getLongitude());

        JTPLocationBean nenhum = new JTPLocationBean();
        // An address the server cannot match must give false and leave the latitude null.
        assertFalse(nenhum.AchaLatitudeLongitudePeloEnderecoGoogle("Rua Que Nao Existe", "", ""));
        assertNull(nenhum.getLatitude());
        // removeAcentuacao strips the diacritics (ç to c, ê to e) but keeps case and spaces.
        assertEquals("Praca da Independencia", nenhum.removeAcentuacao("Praça da Independência"));
    }

    @Test(expected = Exception.class)
    public void semConexaoLancaErro() throws Exception {
        // The socket is closed when the try block ends, so the proxy points at a port where
        // nothing listens and the request must fail. TesteBase's @Before sets the port again
        // before each test, so later tests are not affected.
        try (ServerSocket fechado = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(fechado.getLocalPort()));
        }
        new JTPLocationBean().AchaLatitudeLongitudePeloEnderecoGoogle("Rua Bahia", "120", "Santos");
    }
}
