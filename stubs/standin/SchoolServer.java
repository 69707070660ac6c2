/*
 * Stand-in for the servers the app talks to and that can't be had here: the admin server that
 * lists the schools, each school's own server and the push API. One HTTP server on this machine
 * serves all three from a JSON data file (stubs/sample-data.json, or another one). School number k
 * (from 1) answers as 127.0.0.k:port, the admin server and the push API as 127.0.0.1:port.
 * Run alone: SchoolServer <data.json> <port>.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SchoolServer {
    private static final Pattern LOGIN = Pattern.compile("/ISRestAPI/personas/([^/:]+):([^/]+)/autentica\\.json");
    private static final Pattern PUBLICACIONES = Pattern.compile("/ISRestAPI/alumno(aviso|evento|mensaje|tarea)s/([^/]+)\\.json");
    private static final Pattern ACUSE = Pattern.compile("/ISRestAPI/alumnoacuses/([^/:]+):(\\d+)/(savelectura|confirmlectura|confirmasistencia)\\.json");
    private static final Pattern FILES = Pattern.compile("/ISRestAPI/files/([^/:]+)\\.json");
    private static final Pattern ADD_FILE = Pattern.compile("/ISRestAPI/files/([^/:]+):([^/:]+):([^/]+)/addfile\\.json");
    private static final Pattern DELETE_FILE = Pattern.compile("/ISRestAPI/files/([^/:]+):([^/]+)/deletefile\\.json");
    private static final Pattern INSCRIPCIONES = Pattern.compile("/ISRestAPI/alumnoinscripciones/([^/]+)/priorcurrentnext\\.json");
    private static final Pattern CARGOS = Pattern.compile("/ISRestAPI/alumnocargos/([^/:]+):([^/]+)\\.json");
    private static final Pattern DOWNLOAD = Pattern.compile("/files/([^/]+)");
    private static final Pattern PUSH = Pattern.compile("/json/1\\.3/(\\w+)");

    private final JsonObject data;
    private final HttpServer server;
    private final int port;
    private final Map<String, JsonObject> tags = new HashMap<>();
    private final List<String> pushMethods = new ArrayList<>();

    private SchoolServer(JsonObject data, int port) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress(port), 0);
        this.port = server.getAddress().getPort();
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.createContext("/", this::handle);
        server.start();
    }

    /** Serves the data file on the port (0: any free one). */
    public static SchoolServer start(String dataFile, int port) throws IOException {
        try (Reader reader = new InputStreamReader(Files.newInputStream(Paths.get(dataFile)), StandardCharsets.UTF_8)) {
            return new SchoolServer(new JsonParser().parse(reader).getAsJsonObject(), port);
        }
    }

    public static void main(String[] args) throws IOException {
        SchoolServer server = start(args[0], Integer.parseInt(args[1]));
        System.out.println("Admin server: " + server.adminUrl() + "  push API: " + server.pushUrl());
    }

    public String adminUrl() {
        return "http://127.0.0.1:" + port + "/";
    }

    public String pushUrl() {
        return adminUrl() + "json/1.3/";
    }

    /** The domain of school number k, counted from 1. */
    public String dominio(int k) {
        return "127.0.0." + k + ":" + port;
    }

    /** The tags last set for a device, or null. */
    public synchronized JsonObject tags(String hwid) {
        return tags.get(hwid);
    }

    /** The push API methods called so far, in order. */
    public synchronized List<String> pushMethods() {
        return new ArrayList<>(pushMethods);
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getRawPath();
        byte[] body;
        String type = "application/json; charset=utf-8";
        int status = 200;
        try {
            Matcher m;
            if ((m = PUSH.matcher(path)).matches() && exchange.getRequestMethod().equals("POST")) {
                body = push(m.group(1), readBody(exchange)).toString().getBytes(StandardCharsets.UTF_8);
            } else if (path.equals("/ISAdmin-war/getImplementationsJSON")) {
                body = escuelas().toString().getBytes(StandardCharsets.UTF_8);
            } else if ((m = DOWNLOAD.matcher(path)).matches() && archivo(decode(m.group(1))) != null) {
                String contenido = archivo(decode(m.group(1)));
                body = contenido.startsWith("base64:") ? Base64.getDecoder().decode(contenido.substring(7))
                        : contenido.getBytes(StandardCharsets.UTF_8);
                type = "application/octet-stream";
            } else {
                JsonElement answer = school(exchange, path);
                if (answer == null) {
                    status = 404;
                    answer = new JsonObject();
                }
                body = answer.toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (RuntimeException e) {
            status = 500;
            body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The school server's answers; null for an unknown school, account or path. */
    private JsonElement school(HttpExchange exchange, String path) {
        String host = exchange.getRequestHeaders().getFirst("Host");
        JsonObject escuela = null;
        JsonArray escuelas = data.getAsJsonArray("escuelas");
        for (int k = 1; k <= escuelas.size(); k++) {
            if (dominio(k).equals(host)) {
                escuela = escuelas.get(k - 1).getAsJsonObject();
            }
        }
        Matcher m = Pattern.compile("/ISRestAPI/[^/]+/([^/:.]+).*").matcher(path);
        JsonObject cuenta = escuela == null || !m.matches() ? null : cuenta(escuela, decode(m.group(1)));
        if (cuenta == null) {
            return null;
        }
        if ((m = LOGIN.matcher(path)).matches()) {
            return login(escuela, cuenta, decode(m.group(2)), host);
        }
        if ((m = PUBLICACIONES.matcher(path)).matches()) {
            return publicaciones(cuenta, m.group(1), host);
        }
        if ((m = ACUSE.matcher(path)).matches()) {
            return acuse(cuenta, Integer.parseInt(m.group(2)), m.group(3));
        }
        if ((m = FILES.matcher(path)).matches()) {
            return archivos(cuenta, host);
        }
        if ((m = ADD_FILE.matcher(path)).matches()) {
            return agregaArchivo(cuenta, decode(m.group(2)), decode(m.group(3)));
        }
        if ((m = DELETE_FILE.matcher(path)).matches()) {
            return eliminaArchivo(cuenta, decode(m.group(2)));
        }
        if (INSCRIPCIONES.matcher(path).matches()) {
            return lista(cuenta, "inscripciones");
        }
        if ((m = CARGOS.matcher(path)).matches()) {
            JsonObject cargos = cuenta.has("cargos") ? cuenta.getAsJsonObject("cargos") : new JsonObject();
            String ciclo = decode(m.group(2));
            return cargos.has(ciclo) ? cargos.get(ciclo) : new JsonArray();
        }
        return null;
    }

    private JsonObject escuelas() {
        JsonArray lista = new JsonArray();
        JsonArray escuelas = data.getAsJsonArray("escuelas");
        for (int k = 1; k <= escuelas.size(); k++) {
            JsonObject escuela = escuelas.get(k - 1).getAsJsonObject();
            JsonObject e = new JsonObject();
            e.addProperty("ORMID", k);
            e.addProperty("idEscuela", escuela.get("idEscuela").getAsInt());
            e.addProperty("escuela", escuela.get("escuela").getAsString());
            e.addProperty("nombreCorto", escuela.get("nombreCorto").getAsString());
            e.addProperty("dominio", dominio(k));
            e.addProperty("logoPath", url(dominio(k), escuela.get("logo").getAsString()));
            lista.add(e);
        }
        JsonObject answer = new JsonObject();
        answer.add("listaImplementation", lista);
        return answer;
    }

    private JsonObject login(JsonObject escuela, JsonObject cuenta, String hash, String host) {
        JsonObject answer = new JsonObject();
        if (!cuenta.get("password").getAsString().equalsIgnoreCase(hash)) {
            answer.addProperty("ERROR", "ERROR_AUTH");
            return answer;
        }
        String imagen = cuenta.get("imagen").getAsString();
        answer.addProperty("ID_PERSONA", cuenta.get("idPersona").getAsString());
        answer.addProperty("TIPO_PERSONA", cuenta.get("id").getAsString());
        answer.addProperty("NOMBRE_PERSONA", cuenta.get("nombre").getAsString());
        answer.addProperty("TIPO_ACCESO", cuenta.get("tipoAcceso").getAsString());
        answer.addProperty("APPID_ESCUELA", escuela.get("idEscuela").getAsString());
        answer.addProperty("IMAGE_URL", imagen.equals("none") ? imagen : url(host, imagen));
        answer.addProperty("TOKEN", Integer.toHexString((cuenta.get("id").getAsString() + hash).hashCode()));
        return answer;
    }

    private JsonArray publicaciones(JsonObject cuenta, String tipo, String host) {
        JsonArray lista = new JsonArray();
        for (JsonElement element : lista(cuenta.getAsJsonObject("publicaciones"), tipo)) {
            JsonObject publicacion = element.getAsJsonObject().deepCopy();
            publicacion.addProperty("tipo", tipo.toUpperCase());
            JsonArray archivos = new JsonArray();
            for (JsonElement a : lista(publicacion, "archivos")) {
                JsonObject archivo = new JsonObject();
                archivo.addProperty("idPublicacion", publicacion.get("idPublicacion").getAsString());
                archivo.addProperty("nombreArchivo", url(host, a.getAsJsonObject().get("archivo").getAsString()));
                archivo.addProperty("tituloArchivo", a.getAsJsonObject().get("titulo").getAsString());
                archivos.add(archivo);
            }
            publicacion.remove("archivos");
            publicacion.add("archivosPublicacion", archivos);
            lista.add(publicacion);
        }
        return lista;
    }

    private JsonElement acuse(JsonObject cuenta, int idPublicacion, String accion) {
        for (Map.Entry<String, JsonElement> tipo : cuenta.getAsJsonObject("publicaciones").entrySet()) {
            for (JsonElement element : tipo.getValue().getAsJsonArray()) {
                JsonObject publicacion = element.getAsJsonObject();
                if (publicacion.get("idPublicacion").getAsInt() != idPublicacion) {
                    continue;
                }
                if (accion.equals("savelectura")) {
                    int accesos = publicacion.has("accesos") ? publicacion.get("accesos").getAsInt() : 0;
                    publicacion.addProperty("accesos", accesos + 1);
                } else {
                    publicacion.addProperty(accion.equals("confirmlectura") ? "lecturaConfirmada" : "asistenciaConfirmada", true);
                }
                return respuesta("success", accion);
            }
        }
        return null;
    }

    private JsonArray archivos(JsonObject cuenta, String host) {
        JsonArray lista = new JsonArray();
        for (JsonElement element : lista(cuenta, "archivos")) {
            JsonObject archivo = element.getAsJsonObject().deepCopy();
            archivo.addProperty("url", url(host, archivo.get("fileName").getAsString()));
            lista.add(archivo);
        }
        return lista;
    }

    private JsonObject agregaArchivo(JsonObject cuenta, String nombre, String titulo) {
        if (archivo(nombre) == null) {
            return respuesta("error", "El archivo no existe");
        }
        if (buscaArchivo(cuenta, nombre) != null) {
            return respuesta("error", "El archivo ya está en iDrive");
        }
        JsonObject archivo = new JsonObject();
        archivo.addProperty("descripcion", titulo);
        archivo.addProperty("modified", new SimpleDateFormat("dd/MM/yyyy HH:mm").format(new Date()));
        archivo.addProperty("fileName", nombre);
        if (!cuenta.has("archivos")) {
            cuenta.add("archivos", new JsonArray());
        }
        cuenta.getAsJsonArray("archivos").add(archivo);
        return respuesta("success", "Archivo agregado");
    }

    private JsonObject eliminaArchivo(JsonObject cuenta, String nombre) {
        JsonElement archivo = buscaArchivo(cuenta, nombre);
        if (archivo == null) {
            return respuesta("error", "El archivo no está en iDrive");
        }
        cuenta.getAsJsonArray("archivos").remove(archivo);
        return respuesta("success", "Archivo eliminado");
    }

    private JsonElement buscaArchivo(JsonObject cuenta, String nombre) {
        for (JsonElement element : lista(cuenta, "archivos")) {
            if (element.getAsJsonObject().get("fileName").getAsString().equals(nombre)) {
                return element;
            }
        }
        return null;
    }

    /** Push API: keeps each call, and the tags per device; a request without hwid is refused. */
    private JsonObject push(String method, String body) {
        JsonObject request = new JsonParser().parse(body).getAsJsonObject().getAsJsonObject("request");
        pushMethods.add(method);
        JsonObject answer = new JsonObject();
        if (request == null || !request.has("hwid")) {
            answer.addProperty("status_code", 210);
            answer.addProperty("status_message", "hwid is missing");
            return answer;
        }
        if (method.equals("setTags")) {
            tags.put(request.get("hwid").getAsString(), request.getAsJsonObject("tags"));
        }
        answer.addProperty("status_code", 200);
        answer.addProperty("status_message", "OK");
        answer.add("response", new JsonObject());
        return answer;
    }

    private JsonObject cuenta(JsonObject escuela, String id) {
        for (JsonElement element : lista(escuela, "cuentas")) {
            if (element.getAsJsonObject().get("id").getAsString().equals(id)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private String archivo(String nombre) {
        JsonObject archivos = data.getAsJsonObject("archivos");
        return archivos.has(nombre) ? archivos.get(nombre).getAsString() : null;
    }

    private static JsonArray lista(JsonObject objeto, String nombre) {
        return objeto != null && objeto.has(nombre) ? objeto.getAsJsonArray(nombre) : new JsonArray();
    }

    private static JsonObject respuesta(String campo, String texto) {
        JsonObject respuesta = new JsonObject();
        respuesta.addProperty(campo, texto);
        return respuesta;
    }

    private static String url(String host, String archivo) {
        return "http://" + host + "/files/" + archivo;
    }

    private static String decode(String parte) {
        try {
            return URLDecoder.decode(parte.replace("+", "%2B"), "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String readBody(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] buffer = new byte[1024];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
