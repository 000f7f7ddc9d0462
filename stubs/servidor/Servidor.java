/*
 * STAND-IN: servidor que faz as vezes da central do BaixadaTaxi (o servidor de despacho que comanda os aplicativos
 * dos taxistas) e dos serviços web do Google (geocoding e place autocomplete), usado pelas execuções e pelos testes.
 * Especificação: SERVER.md. Só o JDK (com.sun.net.httpserver). Estado só em memória; a semente (táxis, ruas, formas
 * de pagamento, empresas, anúncios, tarifa) vem de stubs/servidor/semente.txt, relativo ao diretório de trabalho.
 *
 * O app chega aqui pelo proxy da JVM (http.proxyHost=127.0.0.1, http.proxyPort=<porta>): cada pedido traz a URL
 * inteira e a central é atendida pelo último segmento do caminho, seja qual for o host ou o prefixo.
 * Respostas de lista no formato XStream que o app lê: <linked-list><dados>…</dados></linked-list>, ou <linked-list/>
 * (a lista que a central serializa é uma LinkedList: é o tipo que o XStream restrito dos táxis livres aceita, e não List).
 *
 * Sozinho, da raiz do projeto:  java stubs/servidor/Servidor.java <porta>
 * Nos testes:                   int porta = servidor.Servidor.inicia(0);
 * O outro lado (taxista, PayPal): /stub/taxista (cd_corrida + cd_status | tx_latitude,tx_longitude | tx_notificacao)
 * e /stub/paypal (cd_usuario).
 */
package servidor;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.UTF_8;

public class Servidor {

    static final Path SEMENTE = Path.of("stubs", "servidor", "semente.txt");
    static final Set<Integer> STATUS_FINAIS = Set.of(2, 7, 11, 12, 13);
    static final Locale BR = Locale.forLanguageTag("pt-BR");
    static final String TEXTO = "text/plain; charset=UTF-8", XML = "text/xml; charset=UTF-8",
            JSON = "application/json; charset=UTF-8";
    static volatile boolean ck_log;

    static final class Usuario {
        int cd_usuario, cd_tipo_resp_paypal;
        String tx_nome, tx_sobrenome, tx_email, tx_fone, tx_senha, tx_cpf, dt_nascimento;
        boolean ck_termo_paypal;
        String tx_usuario() { return (tx_nome + " " + tx_sobrenome).trim(); }
    }

    static final class Taxi {
        int cd_unidade, ck_premium;
        String tx_nome, tx_modelo, tx_empresa;
        double tx_latitude, tx_longitude;
    }

    static final class Corrida {
        int cd_corrida, cd_status;
        double tx_latitude, tx_longitude;
        Taxi taxi;
        Map<String, String> tx_pedido, tx_pesquisa;
        String tx_notificacao;                              // do taxista para o cliente, entregue uma vez
        final List<Integer> cd_notificacoes = new ArrayList<>(); // do cliente para o taxista
    }

    record Rua(String tx_nome, String tx_numero, String tx_bairro, String tx_cidade, String tx_uf, double lat, double lng) {
        String descricao() { return tx_nome + ", " + tx_bairro + ", " + tx_cidade + " - " + tx_uf; }
    }
    record Pagto(int cd_pagto, String tx_descricao, String tx_descricao2) {}
    record Empresa(int cd_cliente, int cd_autorizador, String tx_empresa, String tx_autorizador, String tx_login) {}
    record Favorito(int cd_codigo, int cd_cod, String tx_titulo, String tx_endereco, String tx_bairro, String tx_cidade) {}
    record Resposta(int cd_http, String tx_tipo, String tx_corpo) {}

    // Semente
    final List<Taxi> taxis = new ArrayList<>();
    final List<Rua> ruas = new ArrayList<>();
    final List<Pagto> pagtos = new ArrayList<>();
    final List<Empresa> empresas = new ArrayList<>();
    final List<String> anuncios = new ArrayList<>();
    double vl_bandeirada, vl_km_tarifa1, vl_km_tarifa2, vl_velocidade = 30;
    // Estado
    final List<Usuario> usuarios = new ArrayList<>();
    final Map<Integer, Corrida> corridas = new LinkedHashMap<>();
    final List<Favorito> favoritos = new ArrayList<>();
    int cd_ultimo_usuario = 9, cd_ultima_corrida = 100, cd_ultimo_favorito = 0, cd_ultimo_token = 0;

    /** Sobe um servidor em 127.0.0.1 (porta 0 = uma livre), com a semente de stubs/servidor/semente.txt; devolve a porta. */
    public static int inicia(int porta) throws IOException {
        Servidor s = new Servidor();
        s.leSemente(SEMENTE);
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", porta), 0);
        http.createContext("/", s::atende);
        http.setExecutor(Executors.newCachedThreadPool(r -> { // daemon: não prende a JVM dos testes
            Thread t = new Thread(r, "servidor-stand-in");
            t.setDaemon(true);
            return t;
        }));
        http.start();
        return http.getAddress().getPort();
    }

    public static void main(String[] args) throws IOException {
        ck_log = true;
        int porta = inicia(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Servidor stand-in BaixadaTaxi/Google em 127.0.0.1:" + porta);
    }

    void leSemente(Path arquivo) throws IOException {
        if (!Files.exists(arquivo))
            throw new IOException("semente não encontrada: " + arquivo.toAbsolutePath() + " (rode da raiz do projeto)");
        for (String linha : Files.readAllLines(arquivo, UTF_8)) {
            linha = linha.strip();
            if (linha.isEmpty() || linha.startsWith("#")) continue;
            String[] c = linha.split(";", -1);
            for (int i = 0; i < c.length; i++) c[i] = c[i].strip();
            switch (c[0]) {
                case "taxi" -> {
                    Taxi t = new Taxi();
                    t.cd_unidade = Integer.parseInt(c[1]); t.tx_nome = c[2]; t.tx_modelo = c[3]; t.tx_empresa = c[4];
                    t.tx_latitude = Double.parseDouble(c[5]); t.tx_longitude = Double.parseDouble(c[6]);
                    t.ck_premium = Integer.parseInt(c[7]);
                    taxis.add(t);
                }
                case "rua" -> ruas.add(new Rua(c[1], c[2], c[3], c[4], c.length > 7 ? c[7] : "SP",
                        Double.parseDouble(c[5]), Double.parseDouble(c[6])));
                case "pagto" -> pagtos.add(new Pagto(Integer.parseInt(c[1]), c[2], c[3]));
                case "empresa" -> empresas.add(new Empresa(Integer.parseInt(c[1]), Integer.parseInt(c[2]), c[3], c[4], c[5]));
                case "anuncio" -> anuncios.add(c[1]);
                case "tarifa" -> {
                    vl_bandeirada = Double.parseDouble(c[1]); vl_km_tarifa1 = Double.parseDouble(c[2]);
                    vl_km_tarifa2 = Double.parseDouble(c[3]); vl_velocidade = Double.parseDouble(c[4]);
                }
                default -> throw new IOException("semente: linha desconhecida: " + linha);
            }
        }
    }

    // ---------------------------------------------------------------- HTTP

    void atende(HttpExchange ex) throws IOException {
        Resposta r;
        URI uri = ex.getRequestURI();
        try {
            Map<String, String> p = new HashMap<>();
            leForm(uri.getRawQuery(), p);
            leForm(new String(ex.getRequestBody().readAllBytes(), UTF_8), p);
            synchronized (this) { r = responde(uri.getPath(), p); }
        } catch (RuntimeException e) {
            e.printStackTrace();
            r = new Resposta(500, TEXTO, "Erro no servidor: " + e);
        }
        if (ck_log) System.out.println(ex.getRequestMethod() + " " + uri + " -> " + r.cd_http());
        byte[] b = r.tx_corpo().getBytes(UTF_8);
        ex.getResponseHeaders().set("Content-Type", r.tx_tipo());
        ex.sendResponseHeaders(r.cd_http(), b.length == 0 ? -1 : b.length);
        if (b.length > 0) try (OutputStream os = ex.getResponseBody()) { os.write(b); }
        ex.close();
    }

    static void leForm(String tx, Map<String, String> p) {
        if (tx == null || tx.isBlank()) return;
        for (String par : tx.strip().split("&")) {
            if (par.isEmpty()) continue;
            int i = par.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? par : par.substring(0, i), UTF_8);
            p.put(k, i < 0 ? "" : URLDecoder.decode(par.substring(i + 1), UTF_8));
        }
    }

    Resposta responde(String caminho, Map<String, String> p) {
        if (caminho == null) caminho = "/";
        while (caminho.length() > 1 && caminho.endsWith("/")) caminho = caminho.substring(0, caminho.length() - 1);
        // No key parameter is read: the Google web services answer REQUEST_DENIED without a valid
        // key, and this server never does.
        if (caminho.endsWith("/maps/api/geocode/json")) return geocode(p);
        if (caminho.endsWith("/maps/api/place/autocomplete/json")) return autocompleta(p);
        if (caminho.endsWith("/stub/taxista")) return stubTaxista(p);
        if (caminho.endsWith("/stub/paypal")) return stubPaypal(p);
        return switch (caminho.substring(caminho.lastIndexOf('/') + 1)) {
            case "cadastrousuario26012016" -> cadastraUsuario(p);
            case "loginusuario26012016" -> login(p);
            case "esqueceusenha" -> esqueceuSenha(p);
            case "paypalrespostausuario" -> paypalResposta(p);
            case "paypalverificatermouso" -> texto(termoPaypal(usuario(p)) ? "1" : "0");
            case "paypalwebview" -> paypalToken(p);
            case "anuncios" -> lista(anuncios.stream().map(u -> dados("tx_resposta", u)).toList());
            case "verificalatlongtaxistalivre1802016" -> taxisLivres(false);
            case "verificalatlongtaxistalivrepremium" -> taxisLivres(true);
            case "clientcalculadestino" -> calculaDestino(p);
            case "clientlistaempresas" -> lista(empresas.stream().filter(e -> e.tx_login().equals(v(p, "tx_login")))
                    .map(e -> dados("cd_cliente", e.cd_cliente(), "cd_autorizador", e.cd_autorizador(),
                            "tx_empresa", e.tx_empresa(), "tx_autorizador", e.tx_autorizador())).toList());
            case "chamartaxista07062016" -> chamaTaxista(p);
            case "chamartaxistaconsultar" -> consultaCorrida(p);
            case "cancelamentocorrida" -> mudaStatus(p);
            case "verificaposicaostatuscorrida" -> posicaoStatus(p);
            case "clientverificanotificacaotaxista" -> notificacaoTaxista(p);
            case "envianotificacaotaxista" -> notificacaoCliente(p);
            case "clientlistafavoritos" -> lista(favoritos.stream().filter(f -> String.valueOf(f.cd_cod()).equals(v(p, "cd_passageiro")))
                    .map(f -> dados("cd_cod", f.cd_cod(), "cd_codigo", f.cd_codigo(), "tx_titulo", f.tx_titulo(),
                            "tx_endereco", f.tx_endereco(), "tx_bairro", f.tx_bairro(), "tx_cidade", f.tx_cidade())).toList());
            case "clientcadastrafavoritos" -> cadastraFavorito(p);
            case "clientdeletefavoritos" -> apagaFavorito(p);
            case "clientverificaformaspagto" -> lista(pagtos.stream().map(g -> dados("cd_pagto", g.cd_pagto(),
                    "tx_descricao", g.tx_descricao(), "tx_descricao2", g.tx_descricao2())).toList());
            case "cadpesquisataxista" -> pesquisa(p);
            default -> new Resposta(404, TEXTO, "Caminho desconhecido: " + caminho);
        };
    }

    // ---------------------------------------------------------------- Usuários e PayPal

    Usuario porFone(String tx_fone) {
        return usuarios.stream().filter(u -> u.tx_fone.equals(tx_fone.strip())).findFirst().orElse(null);
    }

    /** O usuário por cd_usuario, ou pelo login (telefone) quando o código não serve. */
    Usuario usuario(Map<String, String> p) {
        Integer cd = inteiro(v(p, "cd_usuario"));
        Usuario u = usuarios.stream().filter(x -> cd != null && x.cd_usuario == cd).findFirst().orElse(null);
        return u != null || v(p, "tx_login").isEmpty() ? u : porFone(v(p, "tx_login"));
    }

    Resposta cadastraUsuario(Map<String, String> p) {
        if (v(p, "tx_fone").isEmpty() || v(p, "tx_senha").isEmpty())
            return lista(List.of(dados("cd_usuario", 2, "tx_usuario", "Telefone e senha são obrigatórios!")));
        if (porFone(v(p, "tx_fone")) != null)
            return lista(List.of(dados("cd_usuario", 2, "tx_usuario", "Telefone já cadastrado!")));
        Usuario u = new Usuario();
        u.cd_usuario = ++cd_ultimo_usuario;
        u.tx_nome = v(p, "tx_nome"); u.tx_sobrenome = v(p, "tx_sobrenome"); u.tx_email = v(p, "tx_email");
        u.tx_fone = v(p, "tx_fone"); u.tx_senha = v(p, "tx_senha"); u.tx_cpf = v(p, "tx_cpf");
        u.dt_nascimento = v(p, "dt_nascimento");
        usuarios.add(u);
        return lista(List.of(dados("cd_usuario", u.cd_usuario, "tx_usuario", u.tx_usuario())));
    }

    Resposta login(Map<String, String> p) {
        Usuario u = porFone(v(p, "tx_telefone"));
        if (u == null || !u.tx_senha.equals(v(p, "tx_senha"))) return lista(List.of(dados("cd_usuario", 0)));
        return lista(List.of(dados("cd_usuario", u.cd_usuario, "cd_tipo_resp_paypal", u.cd_tipo_resp_paypal,
                "tx_usuario", u.tx_usuario(), "tx_cpf", u.tx_cpf)));
    }

    Resposta esqueceuSenha(Map<String, String> p) {
        Usuario u = porFone(v(p, "tx_telefone"));
        return texto(u == null ? "Telefone não cadastrado!" : "Sua senha foi enviada para o e-mail " + u.tx_email);
    }

    Resposta paypalResposta(Map<String, String> p) {
        Usuario u = porFone(v(p, "tx_login"));
        Integer cd = inteiro(v(p, "cd_tipo_resp_paypal"));
        if (u == null || !u.tx_senha.equals(v(p, "tx_senha"))) return texto("Usuário não encontrado!");
        if (cd == null) return texto("Resposta PayPal inválida!");
        u.cd_tipo_resp_paypal = cd;
        return texto("Resposta PayPal " + cd + " registrada para " + u.tx_usuario() + ".");
    }

    static boolean termoPaypal(Usuario u) { return u != null && u.ck_termo_paypal; }

    Resposta paypalToken(Map<String, String> p) {
        Usuario u = usuario(p);
        return texto(u == null ? "" : String.format("EC-%04dBXT%06d", u.cd_usuario, ++cd_ultimo_token));
    }

    Resposta stubPaypal(Map<String, String> p) {
        Usuario u = usuario(p);
        if (u == null) return new Resposta(404, TEXTO, "Usuário " + v(p, "cd_usuario") + " não encontrado");
        u.ck_termo_paypal = true;
        return texto("OK");
    }

    // ---------------------------------------------------------------- Táxis e corridas

    boolean livre(Taxi t) {
        return corridas.values().stream().noneMatch(c -> c.taxi == t && !STATUS_FINAIS.contains(c.cd_status));
    }

    Resposta taxisLivres(boolean ck_so_premium) {
        return lista(taxis.stream().filter(t -> livre(t) && (!ck_so_premium || t.ck_premium == 1))
                .map(t -> dados("tx_latitude", t.tx_latitude, "tx_longitude", t.tx_longitude,
                        "tx_empresa", t.tx_empresa, "ck_premium", t.ck_premium)).toList());
    }

    Resposta chamaTaxista(Map<String, String> p) {
        Double lat = real(v(p, "tx_latitude")), lng = real(v(p, "tx_longitude"));
        if (lat == null || lng == null) return lista(List.of(dados("cd_codigo", 0, "tx_resposta", "Posição do cliente inválida!")));
        Corrida c = new Corrida();
        c.cd_corrida = ++cd_ultima_corrida;
        c.tx_latitude = lat; c.tx_longitude = lng;
        c.tx_pedido = new LinkedHashMap<>(p);
        boolean ck_premium = "1".equals(v(p, "ck_premium"));
        Taxi melhor = null;
        for (Taxi t : taxis)
            if (livre(t) && (!ck_premium || t.ck_premium == 1)
                    && (melhor == null || km(t.tx_latitude, t.tx_longitude, lat, lng) < km(melhor.tx_latitude, melhor.tx_longitude, lat, lng)))
                melhor = t;
        c.taxi = melhor;
        c.cd_status = melhor == null ? 13 : 6;
        corridas.put(c.cd_corrida, c);
        return lista(List.of(dados("cd_codigo", c.cd_corrida,
                "tx_resposta", melhor == null ? "Nenhum taxista livre" : "Taxista " + melhor.cd_unidade + " a caminho")));
    }

    Corrida corrida(Map<String, String> p) {
        Integer cd = inteiro(v(p, "cd_corrida"));
        return cd == null ? null : corridas.get(cd);
    }

    Resposta consultaCorrida(Map<String, String> p) {
        Corrida c = corrida(p);
        if (c == null) return lista(List.of());
        Taxi t = c.taxi;
        return lista(List.of(t == null ? dados("cd_corrida", c.cd_corrida, "cd_status", c.cd_status)
                : dados("cd_corrida", c.cd_corrida, "cd_status", c.cd_status, "cd_unidade", t.cd_unidade,
                        "tx_nome", t.tx_nome, "tx_modelo", t.tx_modelo,
                        "tx_distancia_tempo", distanciaTempo(km(t.tx_latitude, t.tx_longitude, c.tx_latitude, c.tx_longitude)))));
    }

    Resposta mudaStatus(Map<String, String> p) {
        Corrida c = corrida(p);
        Integer cd_status = inteiro(v(p, "cd_status"));
        if (c == null) return texto("Corrida " + v(p, "cd_corrida") + " não encontrada!");
        if (cd_status == null) return texto("Status inválido!");
        c.cd_status = cd_status;
        return texto("Status " + cd_status + " registrado para a corrida " + c.cd_corrida + ".");
    }

    Resposta posicaoStatus(Map<String, String> p) {
        Corrida c = corrida(p);
        if (c == null) return lista(List.of());
        double lat_t = c.taxi == null ? c.tx_latitude : c.taxi.tx_latitude, lng_t = c.taxi == null ? c.tx_longitude : c.taxi.tx_longitude;
        return lista(List.of(dados("cd_corrida", c.cd_corrida, "cd_status", c.cd_status,
                "tx_latitude_cliente", c.tx_latitude, "tx_longitude_cliente", c.tx_longitude,
                "tx_latitude_taxista", lat_t, "tx_longitude_taxista", lng_t)));
    }

    Resposta notificacaoTaxista(Map<String, String> p) {
        Corrida c = corrida(p);
        if (c == null || c.tx_notificacao == null) return texto("");
        String tx = c.tx_notificacao;
        c.tx_notificacao = null;
        return texto(tx);
    }

    Resposta notificacaoCliente(Map<String, String> p) {
        Corrida c = corrida(p);
        Integer cd = inteiro(v(p, "cd_notificacao"));
        if (c == null) return texto("Corrida " + v(p, "cd_corrida") + " não encontrada!");
        if (cd == null) return texto("Notificação inválida!");
        c.cd_notificacoes.add(cd);
        return texto("Notificação " + cd + " enviada ao taxista da corrida " + c.cd_corrida + ".");
    }

    Resposta pesquisa(Map<String, String> p) {
        Corrida c = corrida(p);
        if (c == null) return texto("Corrida " + v(p, "cd_corrida") + " não encontrada!");
        c.tx_pesquisa = new LinkedHashMap<>();
        for (String k : List.of("vl_pesq_atendimento", "vl_pesq_limpeza_veiculo", "vl_pesq_preco", "tx_pesq_obs"))
            c.tx_pesquisa.put(k, v(p, k));
        return texto("Obrigado! Pesquisa da corrida " + c.cd_corrida + " registrada.");
    }

    Resposta stubTaxista(Map<String, String> p) {
        Corrida c = corrida(p);
        if (c == null) return new Resposta(404, TEXTO, "Corrida " + v(p, "cd_corrida") + " não encontrada");
        Integer cd_status = inteiro(v(p, "cd_status"));
        Double lat = real(v(p, "tx_latitude")), lng = real(v(p, "tx_longitude"));
        if (cd_status != null) c.cd_status = cd_status;
        if (lat != null && lng != null && c.taxi != null) { c.taxi.tx_latitude = lat; c.taxi.tx_longitude = lng; }
        if (!v(p, "tx_notificacao").isEmpty()) c.tx_notificacao = v(p, "tx_notificacao");
        return texto("OK");
    }

    // ---------------------------------------------------------------- Destino e favoritos

    Resposta calculaDestino(Map<String, String> p) {
        Double lat1 = real(v(p, "tx_latitude_origem")), lng1 = real(v(p, "tx_longitude_origem")),
               lat2 = real(v(p, "tx_latitude_destino")), lng2 = real(v(p, "tx_longitude_destino"));
        if (lat1 == null || lng1 == null || lat2 == null || lng2 == null)
            return new Resposta(400, TEXTO, "Coordenadas inválidas!");
        double km = km(lat1, lng1, lat2, lng2);
        return texto(distanciaTempo(km) + "|" + String.format(BR, "%.2f", vl_bandeirada + km * vl_km_tarifa1)
                + "|" + String.format(BR, "%.2f", vl_bandeirada + km * vl_km_tarifa2));
    }

    Resposta cadastraFavorito(Map<String, String> p) {
        Integer cd_passageiro = inteiro(v(p, "cd_passageiro"));
        if (cd_passageiro == null) return texto("Passageiro inválido!");
        if (v(p, "tx_titulo").isEmpty()) return texto("Informe o título do favorito!");
        Favorito f = new Favorito(++cd_ultimo_favorito, cd_passageiro, v(p, "tx_titulo"), v(p, "tx_endereco"),
                v(p, "tx_bairro"), v(p, "tx_cidade"));
        favoritos.add(f);
        return texto("Favorito " + f.tx_titulo() + " cadastrado!");
    }

    Resposta apagaFavorito(Map<String, String> p) {
        Integer cd = inteiro(v(p, "cd_codigo"));
        boolean ck_removido = cd != null && favoritos.removeIf(f -> f.cd_codigo() == cd);
        return texto(ck_removido ? "Favorito removido!" : "Favorito " + v(p, "cd_codigo") + " não encontrado!");
    }

    // ---------------------------------------------------------------- Google

    Resposta geocode(Map<String, String> p) {
        // Reverse geocoding gives exactly one result: the nearest seeded street, with the house
        // number from the seed wherever the point lies. The Google Geocoding API returns a list of
        // results of differing precision for the point.
        if (p.containsKey("latlng")) {
            String[] c = v(p, "latlng").split(",");
            Double lat = c.length == 2 ? real(c[0]) : null, lng = c.length == 2 ? real(c[1]) : null;
            if (lat == null || lng == null) return json("{\"status\":\"INVALID_REQUEST\",\"results\":[]}");
            Rua perto = null;
            for (Rua r : ruas)
                if (perto == null || km(lat, lng, r.lat(), r.lng()) < km(lat, lng, perto.lat(), perto.lng())) perto = r;
            return perto == null ? json("{\"status\":\"ZERO_RESULTS\",\"results\":[]}")
                    : json("{\"status\":\"OK\",\"results\":[" + resultado(perto, perto.tx_numero()) + "]}");
        }
        // Forward geocoding knows no real places. It picks the longest seeded street name found
        // inside the normalized address, or gives ZERO_RESULTS, where the Google API geocodes any
        // address.
        String tx_endereco = v(p, "address"), tx_norm = normaliza(tx_endereco);
        Rua achada = null;
        for (Rua r : ruas) {
            String n = normaliza(r.tx_nome());
            if (!n.isEmpty() && tx_norm.contains(n) && (achada == null || n.length() > normaliza(achada.tx_nome()).length()))
                achada = r;
        }
        if (achada == null) return json("{\"status\":\"ZERO_RESULTS\",\"results\":[]}");
        // The house number is the first run of digits anywhere in the text, so for "Rua 7 de
        // Setembro, 120" it would be 7.
        Matcher m = Pattern.compile("\\d+").matcher(tx_endereco);
        return json("{\"status\":\"OK\",\"results\":[" + resultado(achada, m.find() ? m.group() : null) + "]}");
    }

    static String resultado(Rua r, String tx_numero) {
        String tx_formatado = r.tx_nome() + (tx_numero == null ? "" : ", " + tx_numero) + " - " + r.tx_bairro()
                + ", " + r.tx_cidade() + " - " + r.tx_uf();
        // Each result carries only formatted_address, geometry.location and these four components.
        // A Google result also has place_id, types, location_type and a viewport, and components
        // such as state, country and postal code.
        return "{\"formatted_address\":" + js(tx_formatado)
                + ",\"geometry\":{\"location\":{\"lat\":" + r.lat() + ",\"lng\":" + r.lng() + "}}"
                + ",\"address_components\":[" + componente(r.tx_nome(), "\"route\"")
                + (tx_numero == null ? "" : "," + componente(tx_numero, "\"street_number\""))
                + "," + componente(r.tx_bairro(), "\"sublocality\",\"political\"")
                + "," + componente(r.tx_cidade(), "\"administrative_area_level_2\",\"political\"") + "]}";
    }

    static String componente(String tx_nome, String tx_tipos) {
        return "{\"long_name\":" + js(tx_nome) + ",\"short_name\":" + js(tx_nome) + ",\"types\":[" + tx_tipos + "]}";
    }

    Resposta autocompleta(Map<String, String> p) {
        String tx_norm = normaliza(v(p, "input"));
        // Predictions are every seeded street whose description contains the normalized input,
        // with no limit and only a description field. Google Place Autocomplete returns at most
        // five predictions, each with place_id, terms, matched_substrings and more.
        List<String> previsoes = tx_norm.isEmpty() ? List.of() : ruas.stream().map(Rua::descricao)
                .filter(d -> normaliza(d).contains(tx_norm)).map(d -> "{\"description\":" + js(d) + "}").toList();
        return json("{\"status\":\"" + (previsoes.isEmpty() ? "ZERO_RESULTS" : "OK") + "\",\"predictions\":["
                + String.join(",", previsoes) + "]}");
    }

    // ---------------------------------------------------------------- Utilitários

    static String v(Map<String, String> p, String k) {
        String s = p.get(k);
        return s == null ? "" : s.strip();
    }

    static Integer inteiro(String s) {
        try { return Integer.valueOf(s.strip()); } catch (RuntimeException e) { return null; }
    }

    static Double real(String s) {
        try {
            double d = Double.parseDouble(s.strip().replace(',', '.'));
            return Double.isFinite(d) ? d : null;
        } catch (RuntimeException e) { return null; }
    }

    /** Distância de círculo máximo em km. */
    static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371.0 * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    /** "1,2 km / 3 min" na velocidade da cidade (semente). */
    String distanciaTempo(double km) {
        return String.format(BR, "%.1f km / %d min", km, (long) Math.ceil(km / vl_velocidade * 60));
    }

    /** Sem acentos, minúsculo, só letras e dígitos; as palavras separadas por um espaço. */
    static String normaliza(String s) {
        return Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT)
                .replaceAll("[^a-z0-9]+", " ").strip();
    }

    /** Um elemento <dados> com os pares campo/valor (valores null ficam de fora). */
    static String dados(Object... pares) {
        StringBuilder sb = new StringBuilder("<dados>");
        for (int i = 0; i < pares.length; i += 2)
            if (pares[i + 1] != null)
                sb.append('<').append(pares[i]).append('>').append(xml(String.valueOf(pares[i + 1])))
                  .append("</").append(pares[i]).append('>');
        return sb.append("</dados>").toString();
    }

    static Resposta lista(List<String> dados) {
        return new Resposta(200, XML, dados.isEmpty() ? "<linked-list/>" : "<linked-list>" + String.join("", dados) + "</linked-list>");
    }

    static Resposta texto(String tx) { return new Resposta(200, TEXTO, tx); }

    static Resposta json(String tx) { return new Resposta(200, JSON, tx); }

    static String xml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    static String js(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char ch : s.toCharArray()) {
            if (ch == '"' || ch == '\\') sb.append('\\').append(ch);
            else if (ch < 0x20) sb.append(String.format("\\u%04x", (int) ch));
            else sb.append(ch);
        }
        return sb.append('"').toString();
    }
}
