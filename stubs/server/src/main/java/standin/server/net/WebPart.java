package standin.server.net;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.server.Http;
import standin.server.Seed;
import standin.server.Sessions;
import standin.server.StandInServer;

/**
 * The part of the stand-in server that the web pages and the scan login call: the desktop's QR-code
 * login requests (a desktop asks for one, the phone that scanned it grants or refuses it with the
 * user's DES-encrypted password), the MUC's IDM single sign-on tickets that web pages take from
 * their cookies (SIAMTGT), the MAP attachments a module page links (seed.json's
 * "attachments": gid, name, text), and the change-password page (seed.json's workplace module
 * com.drarezo.account.password), which changes the password of the user of its cookie "token".
 */
public final class WebPart implements StandInServer.Part {
    static final int QR_CODE_UNKNOWN = 60201;
    /** The change-password page: its form posts to "modify" beside it with the page's cookies. */
    private static final String PASSWORD_PAGE = """
            <!DOCTYPE html>
            <html><head><meta charset="utf-8"><meta name="viewport" content="width=device-width">
            <title>Change password</title></head>
            <body>
            <form id="change">
              <p><input type="password" name="oldPassword" placeholder="Current password" required></p>
              <p><input type="password" name="newPassword" placeholder="New password" required></p>
              <p><button>Change password</button></p>
            </form>
            <p id="result"></p>
            <script>
            document.getElementById('change').onsubmit = function (event) {
              event.preventDefault();
              fetch('modify', {method: 'POST', credentials: 'same-origin', body: new URLSearchParams(new FormData(this))})
                .then(function (response) { return response.json(); })
                .then(function (answer) {
                  document.getElementById('result').textContent = answer.code === 0 ? 'Your password is changed.' : answer.msg;
                });
            };
            </script>
            </body></html>
            """;

    private StandInServer server;
    /** the QR-code login requests: requestID -> {state: waiting|granted|refused, uid} */
    private final Map<String, JsonObject> qrRequests = new ConcurrentHashMap<>();
    /** the IDM tickets: siamtgt -> uid */
    private final Map<String, String> tickets = new ConcurrentHashMap<>();

    @Override
    public void start(StandInServer server) {
        this.server = server;
        server.context("/muc/v5/app/qrcode/create", this::qrCreate);
        server.context("/muc/v5/app/qrcode/state", this::qrState);
        server.context("/muc/v5/app/qrcode/mobileLogin", this::mobileLogin);
        server.context("/muc/v5/app/idm/getIDMSingleSignOnInfo", this::idmInfo);
        server.context("/muc/v5/app/idm/validate", this::idmValidate);
        server.context("/map/v5/app/attachment/download", this::attachment);
        server.context("/muc/v5/app/password/page", this::passwordPage);
        server.context("/muc/v5/app/password/modify", this::passwordModify);
    }

    /** The desktop's side: a new waiting request, {requestID}. */
    private void qrCreate(HttpExchange exchange) throws IOException {
        String requestID = UUID.randomUUID().toString().replace("-", "");
        JsonObject request = new JsonObject();
        request.addProperty("state", "waiting");
        qrRequests.put(requestID, request);
        JsonObject answer = new JsonObject();
        answer.addProperty("requestID", requestID);
        Http.ok(exchange, answer);
    }

    /** GET requestID: {state, uid} of the request. */
    private void qrState(HttpExchange exchange) throws IOException {
        JsonObject request = qrRequests.get(Http.query(exchange).getOrDefault("requestID", ""));
        if (request == null) {
            Http.fail(exchange, QR_CODE_UNKNOWN, "QR code expired, scan again");
            return;
        }
        Http.ok(exchange, request);
    }

    /**
     * POST query requestID, cmd (1 grant, 0 refuse), accessToken, seccode (the user's password,
     * DES with the appKey): a grant needs the signed-in user's right password.
     */
    private void mobileLogin(HttpExchange exchange) throws IOException {
        Map<String, String> query = Http.query(exchange);
        Sessions.Session session = server.sessions().get(query.get("accessToken"));
        if (session == null) {
            Http.fail(exchange, NetPart.TOKEN_INVALID, "not signed in");
            return;
        }
        JsonObject request = qrRequests.get(query.getOrDefault("requestID", ""));
        if (request == null || !"waiting".equals(request.get("state").getAsString())) {
            Http.fail(exchange, QR_CODE_UNKNOWN, "QR code expired, scan again");
            return;
        }
        boolean grant = "1".equals(query.get("cmd"));
        if (grant) {
            String seccode = query.get("seccode");
            String password = seccode == null ? null : Des.decrypt(session.appKey, seccode);
            if (!session.user.password.equals(password)) {
                Http.fail(exchange, NetPart.WRONG_PASSWORD, "wrong password");
                return;
            }
        }
        request.addProperty("state", grant ? "granted" : "refused");
        request.addProperty("uid", session.user.uid);
        Http.ok(exchange, null);
    }

    /**
     * POST form account, password, appKey, sign (MucCoreImpl.packIdmParams): a new ticket of the
     * user as IdmInfo, or 61008 / 61003.
     */
    private void idmInfo(HttpExchange exchange) throws IOException {
        Map<String, String> form = Http.form(exchange);
        if (!Sign.valid(form) || !server.seed().isApp(form.get("appKey"))) {
            Http.fail(exchange, NetPart.BAD_REQUEST, "bad request");
            return;
        }
        Seed.User user = server.seed().user(form.get("account"));
        if (user == null) {
            Http.fail(exchange, NetPart.UNKNOWN_ACCOUNT, "account not found");
            return;
        }
        if (!user.password.equals(form.get("password"))) {
            Http.fail(exchange, NetPart.WRONG_PASSWORD, "wrong password");
            return;
        }
        String ticket = "TGT-" + UUID.randomUUID().toString().replace("-", "");
        tickets.put(ticket, user.uid);
        JsonObject info = new JsonObject();
        info.addProperty("siamSupport", 1);
        info.addProperty("siamSsoBridge", server.baseUrl() + "muc/v5/app/idm/validate");
        info.addProperty("siamtgt", ticket);
        info.addProperty("errMsg", "");
        info.addProperty("statusCode", 0);
        Http.ok(exchange, info);
    }

    /** GET siamtgt: {uid} of the ticket (what a single sign-on page's server asks). */
    private void idmValidate(HttpExchange exchange) throws IOException {
        String uid = tickets.get(Http.query(exchange).getOrDefault("siamtgt", ""));
        if (uid == null) {
            Http.fail(exchange, NetPart.TOKEN_INVALID, "unknown ticket");
            return;
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("uid", uid);
        Http.ok(exchange, answer);
    }

    private void passwordPage(HttpExchange exchange) throws IOException {
        byte[] bytes = PASSWORD_PAGE.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * POST form oldPassword, newPassword, with the cookie token (the MUC accessToken that the web
     * screen gives its pages): the user's password becomes the new one, which the next login takes.
     */
    private void passwordModify(HttpExchange exchange) throws IOException {
        Map<String, String> form = Http.form(exchange);
        String cookie = exchange.getRequestHeaders().getFirst("Cookie");
        Matcher token = Pattern.compile("(?:^|;)\\s*token=([^;]*)").matcher(cookie == null ? "" : cookie);
        Sessions.Session session = server.sessions().get(token.find() ? token.group(1) : null);
        if (session == null) {
            Http.fail(exchange, NetPart.TOKEN_INVALID, "not signed in");
        } else if (!session.user.password.equals(form.get("oldPassword"))) {
            Http.fail(exchange, NetPart.WRONG_PASSWORD, "wrong password");
        } else if (form.getOrDefault("newPassword", "").isEmpty()) {
            Http.fail(exchange, NetPart.BAD_REQUEST, "no new password");
        } else {
            session.user.password = form.get("newPassword");
            Http.ok(exchange, null);
        }
    }

    /** GET gid: the attachment's text as a file of its name (404 for a gid the seed lacks). */
    private void attachment(HttpExchange exchange) throws IOException {
        String gid = Http.query(exchange).getOrDefault("gid", "");
        JsonElement attachments = server.seed().json().get("attachments");
        JsonObject found = null;
        if (attachments != null) {
            for (JsonElement element : attachments.getAsJsonArray()) {
                if (gid.equals(element.getAsJsonObject().get("gid").getAsString())) {
                    found = element.getAsJsonObject();
                }
            }
        }
        if (found == null) {
            Http.send(exchange, 404, "{}");
            return;
        }
        byte[] bytes = found.get("text").getAsString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain");
        exchange.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"" + found.get("name").getAsString() + "\"");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
