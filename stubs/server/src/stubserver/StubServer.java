// Stand-in for the society's server (which can't be had here): answers the app's requests
// (endpoints/EndPoints.java) from members, loans, offers, shares and messages kept in memory and seeded
// from stubs/server/seed.txt. JDK only.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StubServer {

    private static final String JSON = "application/json; charset=utf-8";
    private static final String TEXT = "text/plain; charset=utf-8";
    private static final String HTML = "text/html; charset=utf-8";
    private static final DateTimeFormatter MONTH = DateTimeFormatter.ofPattern("MMMM yyyy", Locale.ENGLISH);
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm", Locale.ENGLISH);

    static final class Member {
        String phone, pin, name, idno, email, question, answer, status, account, officer, photo, idphoto, idphotoback;
        double limit;
        final Set<String> devices = new LinkedHashSet<>();
        final List<String[]> shares = new ArrayList<>(); // month, contribution
        final Map<String, String> kin = new LinkedHashMap<>();
    }

    static final class LoanType {
        String product, code, name, unit, rateText, insuranceText, processingText;
        double rate, admin, insurance, processing, crb, limit;
        int n;
    }

    static final class Loan {
        String phone;
        LoanType type;
        double principal;
        LocalDate date;
        boolean disbursed;
        final List<String[]> payments = new ArrayList<>(); // date, amount
        Estimate est;

        double paid() {
            return r2(payments.stream().mapToDouble(p -> Double.parseDouble(p[1])).sum());
        }

        double balance() {
            return r2(est.total - paid());
        }
    }

    static final class Offer {
        String phone, date;
        double amount, paid;
        boolean approved, disbursed;

        boolean open() {
            return amount == 0 || paid < amount;
        }
    }

    record Row(int no, LocalDate date, double open, double principal, double interest, double admin,
               double insurance, double payment, double close) {
    }

    static final class Estimate {
        final List<Row> rows = new ArrayList<>();
        double principal, interest, admin, insurance, processing, crb, total, disburse;
        LocalDate end;
    }

    private record Reply(int status, String type, byte[] body) {
        static Reply of(String type, String text) {
            return new Reply(200, type, text.getBytes(StandardCharsets.UTF_8));
        }
    }

    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "stub-server");
        t.setDaemon(true);
        return t;
    });
    private final String prefix = URI.create(System.getProperty("gncc.server", "http://127.0.0.1:8080/")).getPath();
    private final Random random = new Random();

    private final Map<String, Member> members = new LinkedHashMap<>();
    private final Map<String, LoanType> types = new LinkedHashMap<>();
    private final List<String[]> salaries = new ArrayList<>(); // Code, Name, minLoan, maxLoan
    private final List<Loan> loans = new ArrayList<>();
    private final List<Offer> offers = new ArrayList<>();
    private final List<String[]> supermarkets = new ArrayList<>(); // id, name
    private final List<String[]> messages = new ArrayList<>(); // phone, asked at, message, replied at, reply
    private final Map<String, byte[]> images = new HashMap<>();
    private final Map<String, String> resetCodes = new HashMap<>();
    private final Map<String, String[]> rates = new HashMap<>(); // c|s -> rate, fee
    private final Map<String, Reply> answers = new HashMap<>(); // path -> a test's reply
    private int version;

    private StubServer(int port) throws IOException {
        reset();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::exchange);
        http.setExecutor(pool);
        http.start();
        System.out.println("Stand-in server listening on http://127.0.0.1:" + port + prefix);
    }

    public static StubServer start(int port) {
        try {
            return new StubServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** The code of the last reset SMS sent to this phone (any of its forms), or null. */
    public synchronized String lastResetCode(String phone) {
        return resetCodes.get(norm(phone));
    }

    /** The next-of-kin fields stored for this phone's member (any of its forms), or null; for tests. */
    public synchronized Map<String, String> kin(String phone) {
        Member m = member(phone);
        return m == null ? null : new LinkedHashMap<>(m.kin);
    }

    /**
     * For tests: until the next reset, the endpoint at path answers with this status and text;
     * status 0 closes the connection with no answer, as a dropped network does.
     */
    public synchronized void answer(String path, int status, String text) {
        answers.put(path, new Reply(status, TEXT, text.getBytes(StandardCharsets.UTF_8)));
    }

    /** Drops all state and loads it again from the data file. */
    public synchronized void reset() {
        members.clear();
        types.clear();
        salaries.clear();
        loans.clear();
        offers.clear();
        supermarkets.clear();
        messages.clear();
        images.clear();
        resetCodes.clear();
        answers.clear();
        rates.clear();
        List<String> lines;
        try {
            lines = Files.readAllLines(Path.of(System.getProperty("gncc.seed", "stubs/server/seed.txt")), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        for (String line : lines) {
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            String[] f = line.split("\\|", -1);
            switch (f[0]) {
                case "rates" -> rates.put(f[1], new String[]{f[2], f[3]});
                case "version" -> version = Integer.parseInt(f[1]);
                case "member" -> {
                    Member m = new Member();
                    m.phone = f[1];
                    m.pin = f[2];
                    m.name = f[3];
                    m.idno = f[4];
                    m.email = f[5];
                    m.question = f[6];
                    m.answer = f[7];
                    m.status = f[8];
                    m.limit = Double.parseDouble(f[9]);
                    m.account = f[10];
                    m.officer = f[11];
                    for (String d : f[12].split(",")) {
                        if (!d.isBlank()) {
                            m.devices.add(d.trim());
                        }
                    }
                    members.put(m.phone, m);
                }
                case "shares" -> {
                    YearMonth month = YearMonth.parse(f[2]);
                    for (String amount : f[3].split(",")) {
                        members.get(f[1]).shares.add(new String[]{month.format(MONTH), amount.trim()});
                        month = month.plusMonths(1);
                    }
                }
                case "type" -> {
                    LoanType t = new LoanType();
                    t.product = f[1];
                    t.code = f[2];
                    t.name = f[3];
                    t.rateText = f[4];
                    t.rate = Double.parseDouble(f[4]);
                    t.n = Integer.parseInt(f[5]);
                    t.unit = f[6];
                    t.admin = Double.parseDouble(f[7]);
                    t.insuranceText = f[8];
                    t.insurance = Double.parseDouble(f[8]);
                    t.processingText = f[9];
                    t.processing = Double.parseDouble(f[9]);
                    t.crb = Double.parseDouble(f[10]);
                    t.limit = Double.parseDouble(f[11]);
                    types.put(t.code, t);
                }
                case "salary" -> salaries.add(new String[]{f[1], f[2], f[3], f[4]});
                case "loan" -> {
                    Loan l = newLoan(f[1], types.get(f[2]), Double.parseDouble(f[3]), LocalDate.parse(f[4]));
                    l.disbursed = f[5].equals("1");
                    for (String p : f[6].split(",")) {
                        if (!p.isBlank()) {
                            String[] pay = p.trim().split(":");
                            l.payments.add(new String[]{pay[0], money(Double.parseDouble(pay[1]))});
                        }
                    }
                }
                case "offer" -> {
                    Offer o = new Offer();
                    o.phone = f[1];
                    o.amount = Double.parseDouble(f[2]);
                    o.approved = f[3].equals("1");
                    o.disbursed = f[4].equals("1");
                    o.paid = Double.parseDouble(f[5]);
                    o.date = f[6];
                    offers.add(o);
                }
                case "supermarket" -> supermarkets.add(new String[]{f[1], f[2]});
                case "message" -> messages.add(new String[]{f[1], f[2], f[3], f[4], f[5]});
                case "kin" -> {
                    for (String pair : f[2].split(";")) {
                        int eq = pair.indexOf('=');
                        members.get(f[1]).kin.put(pair.substring(0, eq), pair.substring(eq + 1));
                    }
                }
                default -> throw new IllegalArgumentException("Unknown seed line: " + line);
            }
        }
    }

    public static void main(String[] args) throws InterruptedException {
        start(URI.create(System.getProperty("gncc.server", "http://127.0.0.1:8080/")).getPort());
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- HTTP

    private void exchange(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            Map<String, String> p = new HashMap<>();
            parse(ex.getRequestURI().getRawQuery(), p);
            parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
            String path = ex.getRequestURI().getPath();
            path = path.startsWith(prefix) ? path.substring(prefix.length()) : path.replaceFirst("^/", "");
            String host = ex.getRequestHeaders().getFirst("Host");
            System.out.println("[server] " + ex.getRequestMethod() + " /" + path);
            reply = route(ex.getRequestMethod(), path, p, "http://" + (host == null ? "127.0.0.1" : host) + prefix);
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = new Reply(500, TEXT, ("Server error: " + e).getBytes(StandardCharsets.UTF_8));
        }
        if (reply.status() == 0) {
            ex.close();
            return;
        }
        ex.getResponseHeaders().set("Content-Type", reply.type());
        ex.sendResponseHeaders(reply.status(), reply.body().length == 0 ? -1 : reply.body().length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.body());
        }
    }

    private static void parse(String encoded, Map<String, String> into) {
        if (encoded == null || encoded.isEmpty()) {
            return;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private synchronized Reply route(String method, String path, Map<String, String> p, String base) {
        if (answers.containsKey(path)) {
            return answers.get(path);
        }
        if (method.equals("GET") && path.startsWith("images/")) {
            byte[] image = images.get(path.substring("images/".length()));
            return image == null ? new Reply(404, TEXT, "No such image".getBytes(StandardCharsets.UTF_8))
                    : new Reply(200, "image/jpeg", image);
        }
        Member m = member(p.containsKey("phone") ? p.get("phone") : p.containsKey("username") ? p.get("username") : p.get("Phone"));
        return switch (path) {
            case "account" -> Reply.of(JSON, m == null ? "[]" : "[" + accountJson(m) + "]");
            case "signin" -> Reply.of(JSON, m != null && m.pin.equals(p.get("password")) ? "[" + accountJson(m) + "]" : "[]");
            case "signup" -> Reply.of(TEXT, signUp(p));
            case "device/check" -> Reply.of(TEXT, deviceCheck(p.getOrDefault("uniqid", "")));
            case "version/check" -> Reply.of(TEXT, num(p.get("appversion")) >= version ? "success"
                    : "Your app is out of date. Kindly update it to continue.");
            case "recovery/phone" -> Reply.of(TEXT, m == null ? "failed" : "success-" + m.question);
            case "device/verify" -> Reply.of(TEXT, verifyDetails(m, p));
            case "pin/confirm" -> Reply.of(TEXT, m != null && m.pin.equals(p.get("pin")) ? "success"
                    : "The PIN you entered is not correct.");
            case "pin/reset/send" -> Reply.of(TEXT, m == null ? "We could not find an account with this phone number."
                    : sendCode(m));
            case "pin/reset/send-device" -> Reply.of(TEXT, m == null || !m.idno.equalsIgnoreCase(p.getOrDefault("idno", "").trim())
                    ? "The phone number and ID number do not match our records." : sendCode(m));
            case "pin/reset" -> Reply.of(TEXT, resetPin(m, p));
            case "loans/existing" -> Reply.of(TEXT, m == null ? "We could not find an account with this phone number."
                    : m.status.equalsIgnoreCase("Active") ? "success"
                    : "Your account is " + m.status.toLowerCase(Locale.ROOT) + ". Kindly contact the society.");
            case "loans/prequalify" -> Reply.of(TEXT, m == null || qualifying(m) <= 0 ? "no record exists"
                    : "unclaimed borrow exists-" + money(qualifying(m)));
            case "loans/amount" -> Reply.of(JSON, checkAmount(m));
            case "shopping/check" -> Reply.of(JSON, checkShopping(m));
            case "loans/types" -> Reply.of(JSON, loanTypes(m, p.getOrDefault("code", "")));
            case "loans/salary-products" -> Reply.of(JSON, salaryProducts());
            case "loans/estimate" -> Reply.of(JSON, estimateJson(m, p));
            case "loans/borrow" -> Reply.of(TEXT, borrow(m, p));
            case "loans/statement" -> Reply.of(HTML, loanStatement(m));
            case "loans/schedule" -> Reply.of(HTML, schedule(m));
            case "loans/pay" -> Reply.of(TEXT, pay(m, p.getOrDefault("amount", "")));
            case "qualify/amount" -> Reply.of(TEXT, m == null || qualifying(m) <= 0
                    ? "You do not qualify for an advance at the moment." : money(qualifying(m)));
            case "qualify/apply" -> Reply.of(TEXT, preBorrow(m, p.getOrDefault("amount", "")));
            case "shopping/supermarkets" -> Reply.of(JSON, supermarketsJson());
            case "shopping/statement" -> Reply.of(HTML, shopStatement(m));
            case "shares" -> Reply.of(JSON, sharesJson(m));
            case "profile/update" -> Reply.of(TEXT, profileUpdate(m, p));
            case "images/upload" -> Reply.of(JSON, upload(m, p, base));
            case "messages" -> Reply.of(JSON, messagesJson(m));
            case "messages/send" -> Reply.of(TEXT, sendMessage(m, p.getOrDefault("enquiry", "")));
            case "kin" -> Reply.of(TEXT, saveKin(m, p));
            default -> new Reply(404, TEXT, ("No such endpoint: /" + path).getBytes(StandardCharsets.UTF_8));
        };
    }

    // ---------------------------------------------------------------- members and devices

    /** 0..., +260... and 260... all name the same member. */
    static String norm(String phone) {
        if (phone == null) {
            return "";
        }
        String p = phone.replaceAll("[\\s-]", "");
        if (p.startsWith("+")) {
            p = p.substring(1);
        }
        if (p.startsWith("0")) {
            p = "260" + p.substring(1);
        }
        return p;
    }

    private Member member(String phone) {
        return members.get(norm(phone));
    }

    private String accountJson(Member m) {
        Map<String, String> a = new LinkedHashMap<>();
        a.put("Name", m.name);
        a.put("Phone", m.phone);
        a.put("Email", m.email);
        a.put("IdNumber", m.idno);
        a.put("Accountno", m.account);
        a.put("Status", m.status);
        a.put("LoanLimit", amount(m.limit));
        a.put("ShareContibution", m.shares.isEmpty() ? "0" : m.shares.get(m.shares.size() - 1)[1]);
        a.put("Totalshares", String.valueOf(totalShares(m, m.shares.size())));
        a.put("Officer", m.officer);
        a.put("photo", m.photo);
        a.put("idphoto", m.idphoto);
        a.put("idphotoback", m.idphotoback);
        return object(a);
    }

    private String signUp(Map<String, String> p) {
        for (String key : new String[]{"name", "phone", "idno", "email", "pin"}) {
            if (p.getOrDefault(key, "").isBlank()) {
                return "Kindly fill all fields.";
            }
        }
        String phone = norm(p.get("phone"));
        if (!phone.matches("260\\d{9}")) {
            return "Enter a valid phone number.";
        }
        if (members.containsKey(phone)) {
            return "An account with this phone number already exists.";
        }
        if (members.values().stream().anyMatch(o -> o.idno.equalsIgnoreCase(p.get("idno").trim()))) {
            return "An account with this ID number already exists.";
        }
        if (!p.get("pin").matches("\\d{4}")) {
            return "The PIN must be 4 digits.";
        }
        Member m = new Member();
        m.phone = phone;
        m.pin = p.get("pin");
        m.name = p.get("name").trim();
        m.idno = p.get("idno").trim();
        m.email = p.get("email").trim();
        m.question = "What is your ID number";
        m.answer = m.idno;
        m.status = "Active";
        m.account = String.format(Locale.ROOT, "GNC%04d", members.size() + 1);
        m.officer = "";
        members.put(phone, m);
        return "success";
    }

    private String deviceCheck(String uniqid) {
        if (uniqid.isBlank()) {
            return "failed#NEW";
        }
        for (Member m : members.values()) {
            if (m.devices.contains(uniqid)) {
                String[] c = rates.get("c"), s = rates.get("s");
                return "success-" + m.account + "-" + m.phone + "-c#" + c[0] + "#" + c[1] + "-s#" + s[0] + "#" + s[1];
            }
        }
        return "failed#AUNIQ";
    }

    private String verifyDetails(Member m, Map<String, String> p) {
        String[] names = m == null ? new String[0] : m.name.split("\\s+");
        if (m == null || names.length < 2
                || !same(p.get("fname"), names[0]) || !same(p.get("sname"), names[names.length - 1])
                || !same(p.get("idno"), m.idno) || !same(p.get("email"), m.email)
                || !same(p.get("ans"), m.answer) || !m.pin.equals(p.get("pin"))) {
            return "The details you entered do not match our records.";
        }
        String uniqid = p.getOrDefault("uniqid", "");
        if (uniqid.isBlank()) {
            return "Your device could not be identified.";
        }
        for (Member other : members.values()) {
            other.devices.remove(uniqid);
        }
        m.devices.add(uniqid);
        return "success";
    }

    private static boolean same(String a, String b) {
        return a != null && a.trim().equalsIgnoreCase(b.trim());
    }

    private String sendCode(Member m) {
        String code = String.format(Locale.ROOT, "%06d", random.nextInt(1_000_000));
        resetCodes.put(m.phone, code);
        System.out.println("SMS to " + m.phone + ": your GNC reset code is " + code);
        return "success";
    }

    private String resetPin(Member m, Map<String, String> p) {
        if (m == null) {
            return "We could not find an account with this phone number.";
        }
        String code = resetCodes.get(m.phone);
        if (code == null || !code.equals(p.getOrDefault("code", "").trim())) {
            return "The code you entered is not correct.";
        }
        if (!p.getOrDefault("pin", "").matches("\\d{4}")) {
            return "The PIN must be 4 digits.";
        }
        m.pin = p.get("pin");
        resetCodes.remove(m.phone);
        return "success";
    }

    // ---------------------------------------------------------------- loans

    private Loan newLoan(String phone, LoanType type, double principal, LocalDate date) {
        Loan l = new Loan();
        l.phone = phone;
        l.type = type;
        l.principal = principal;
        l.date = date;
        l.est = estimate(type, principal, date);
        loans.add(l);
        return l;
    }

    /** Reducing balance: equal principal parts, each instalment's interest on the balance it opens with. */
    static Estimate estimate(LoanType t, double amount, LocalDate start) {
        Estimate e = new Estimate();
        double periodRate = t.rate / t.n, adminAll = r2(t.admin * amount), insuranceAll = r2(t.insurance * amount);
        double open = r2(amount);
        for (int i = 1; i <= t.n; i++) {
            double principal = i == t.n ? open : r2(amount / t.n);
            double interest = r2(open * periodRate);
            double admin = i == t.n ? r2(adminAll - e.admin) : r2(adminAll / t.n);
            double insurance = i == t.n ? r2(insuranceAll - e.insurance) : r2(insuranceAll / t.n);
            LocalDate date = switch (t.unit) {
                case "day" -> start.plusDays(i);
                case "week" -> start.plusWeeks(i);
                default -> start.plusMonths(i);
            };
            e.rows.add(new Row(i, date, open, principal, interest, admin, insurance,
                    r2(principal + interest + admin + insurance), r2(open - principal)));
            e.interest = r2(e.interest + interest);
            e.admin = r2(e.admin + admin);
            e.insurance = r2(e.insurance + insurance);
            open = r2(open - principal);
            e.end = date;
        }
        e.principal = r2(amount);
        e.processing = r2(t.processing * amount);
        e.crb = t.crb;
        e.total = r2(amount + e.interest + e.admin + e.insurance);
        e.disburse = r2(amount - e.processing - e.crb);
        return e;
    }

    private List<Loan> openLoans(Member m) {
        return loans.stream().filter(l -> l.phone.equals(m.phone) && l.balance() > 0).toList();
    }

    private List<Offer> openOffers(Member m) {
        return offers.stream().filter(o -> o.phone.equals(m.phone) && o.open()).toList();
    }

    /** The loan limit less what the member still owes on loans and shopping advances. */
    private double qualifying(Member m) {
        double owed = openLoans(m).stream().mapToDouble(Loan::balance).sum()
                + openOffers(m).stream().mapToDouble(o -> o.amount - o.paid).sum();
        return r2(Math.max(0, m.limit - owed));
    }

    private String checkAmount(Member m) {
        List<Loan> open = m == null ? List.of() : openLoans(m);
        List<Offer> shop = m == null ? List.of() : openOffers(m);
        String approval = "{\"amount\":\"0\",\"loandisbursed\":\"0\",\"loantype\":\"\"}";
        if (!open.isEmpty()) {
            Loan l = open.get(open.size() - 1);
            approval = "{\"amount\":" + q(amount(l.disbursed ? l.balance() : l.principal)) + ",\"loandisbursed\":"
                    + q(l.disbursed ? "1" : "0") + ",\"loantype\":" + q(l.type.name) + "}";
        }
        String offersJson = shop.isEmpty() ? "[{\"amount\":\"0\",\"loandisbursed\":\"0\",\"loanapproved\":\"0\"}]" : offersJson(shop);
        return "{\"success\":" + (open.isEmpty() && shop.isEmpty() ? 0 : 1) + ",\"approvalstatus\":[" + approval
                + "],\"shoppingoffer\":" + offersJson + "}";
    }

    private String checkShopping(Member m) {
        List<Offer> shop = m == null ? List.of() : openOffers(m);
        return "{\"success\":" + (shop.isEmpty() ? 0 : 1) + ",\"shoppingoffer\":" + offersJson(shop) + "}";
    }

    private static String offersJson(List<Offer> shop) {
        StringBuilder b = new StringBuilder("[");
        for (Offer o : shop) {
            b.append(b.length() > 1 ? "," : "").append("{\"amount\":").append(q(amount(o.amount)))
                    .append(",\"loandisbursed\":").append(q(o.disbursed ? "1" : "0"))
                    .append(",\"loanapproved\":").append(q(o.approved ? "1" : "0")).append("}");
        }
        return b.append("]").toString();
    }

    private String loanTypes(Member m, String product) {
        StringBuilder b = new StringBuilder("[");
        for (LoanType t : types.values()) {
            if (!t.product.equals(product) || m == null) {
                continue;
            }
            Map<String, String> o = new LinkedHashMap<>();
            o.put("code", t.code);
            o.put("message", t.name);
            o.put("rate", t.rateText);
            o.put("lines", String.valueOf(t.n));
            o.put("commissionrate", t.insuranceText);
            o.put("loanlimit", String.valueOf((long) Math.min(t.limit, m.limit)));
            o.put("Crb", amount(t.crb));
            o.put("Processing", t.processingText);
            o.put("adminfee", String.valueOf(t.admin));
            b.append(b.length() > 1 ? "," : "").append(object(o));
        }
        return b.append("]").toString();
    }

    private String salaryProducts() {
        StringBuilder b = new StringBuilder("[");
        for (String[] s : salaries) {
            Map<String, String> o = new LinkedHashMap<>();
            o.put("Code", s[0]);
            o.put("Name", s[1]);
            o.put("minLoan", s[2]);
            o.put("maxLoan", s[3]);
            b.append(b.length() > 1 ? "," : "").append(object(o));
        }
        return b.append("]").toString();
    }

    private String estimateJson(Member m, Map<String, String> p) {
        LoanType t = types.get(p.getOrDefault("Loancode", ""));
        double amount = num(p.get("Amount"));
        if (m == null || t == null || amount <= 0) {
            return "{\"message\":[],\"error\":" + q(m == null ? "Unknown member." : t == null ? "Unknown loan type." : "Enter a valid amount.") + "}";
        }
        Estimate e = estimate(t, amount, LocalDate.now());
        StringBuilder rows = new StringBuilder("[");
        for (Row r : e.rows) {
            Map<String, String> o = new LinkedHashMap<>();
            o.put("RowNumber", String.valueOf(r.no()));
            o.put("Paymentdate", r.date().toString());
            o.put("B_balance", money(r.open()));
            o.put("Principal", money(r.principal()));
            o.put("Interestamount", money(r.interest()));
            o.put("E_balance", money(r.close()));
            o.put("Scheduled_payment", money(r.principal() + r.interest()));
            o.put("Extra_payment", "0.00");
            o.put("Total_payment", money(r.payment()));
            o.put("Total_insurancefee", money(r.insurance()));
            o.put("Total_adminfee", money(r.admin()));
            o.put("Total_crbfee", "0.00");
            rows.append(rows.length() > 1 ? "," : "").append(object(o));
        }
        return "{\"Crbfee\":" + (long) e.crb + ",\"Totaladminfee\":" + money(e.admin) + ",\"Insurancefee\":" + money(e.insurance)
                + ",\"Loanamount\":" + money(e.total) + ",\"Totalinterest\":" + money(e.interest) + ",\"Principle\":" + money(e.principal)
                + ",\"Processingfee\":" + money(e.processing) + ",\"Disburseamount\":" + money(e.disburse)
                + ",\"Expectedcleardate\":" + q(e.end.toString()) + ",\"Interestrate\":" + q(t.rateText)
                + ",\"Insurance\":" + q(t.insuranceText) + ",\"Duration\":" + q(t.n + " " + t.unit + (t.n > 1 ? "s" : ""))
                + ",\"Processingrate\":" + q(t.processingText) + ",\"message\":" + rows.append("]") + "}";
    }

    private String borrow(Member m, Map<String, String> p) {
        LoanType t = types.get(p.getOrDefault("loancode", ""));
        double amount = num(p.get("principle"));
        if (m == null) {
            return "We could not find an account with this phone number.";
        }
        if (t == null) {
            return "The loan type you picked is not available.";
        }
        if (amount <= 0) {
            return "Enter a valid amount.";
        }
        if (!openLoans(m).isEmpty()) {
            return "You have an outstanding loan. Kindly repay it first.";
        }
        if (amount > Math.min(t.limit, m.limit)) {
            return "The amount is more than your loan limit of " + amount(Math.min(t.limit, m.limit)) + ".";
        }
        Loan l = newLoan(m.phone, t, amount, LocalDate.now());
        l.disbursed = p.getOrDefault("loandisbursed", "0").equals("1");
        return "success";
    }

    private String pay(Member m, String amountText) {
        double amount = num(amountText);
        if (m == null) {
            return "We could not find an account with this phone number.";
        }
        if (amount <= 0) {
            return "Enter a valid amount.";
        }
        Loan l = openLoans(m).stream().filter(o -> o.disbursed).findFirst().orElse(null);
        if (l == null) {
            return "You have no active loan to pay.";
        }
        if (amount > l.balance()) {
            return "The amount is more than your loan balance of " + money(l.balance()) + ".";
        }
        l.payments.add(new String[]{LocalDate.now().toString(), money(amount)});
        return "success";
    }

    private String loanStatement(Member m) {
        List<Loan> mine = m == null ? List.of() : loans.stream().filter(l -> l.phone.equals(m.phone)).toList();
        if (mine.isEmpty()) {
            return page("Loan statement", "<p>You have not borrowed any loans</p>");
        }
        StringBuilder b = new StringBuilder();
        for (Loan l : mine) {
            b.append("<h3>").append(esc(l.type.name)).append(" of K ").append(money(l.principal)).append(" &middot; ")
                    .append(l.balance() <= 0 ? "Paid" : l.disbursed ? "Disbursed" : "In review").append("</h3>")
                    .append("<table><tr><th>Date</th><th>Details</th><th>Debit</th><th>Credit</th><th>Balance</th></tr>");
            double balance = l.est.total;
            b.append(tr(l.date.toString(), "Loan with interest and fees", money(l.est.total), "", money(balance)));
            for (String[] pay : l.payments) {
                balance = r2(balance - Double.parseDouble(pay[1]));
                b.append(tr(pay[0], "Repayment", "", pay[1], money(balance)));
            }
            b.append("</table>");
        }
        return page("Loan statement", b.toString());
    }

    private String schedule(Member m) {
        List<Loan> open = m == null ? List.of() : openLoans(m);
        Loan l = open.stream().filter(o -> o.disbursed).findFirst().orElse(null);
        if (l == null) {
            // Shown with Html.fromHtml in a dialog, so no head or style.
            return "<p>You have no active loan" + (open.isEmpty() ? "." :
                    ". Your request of K " + money(open.get(0).principal) + " is still under review.") + "</p>";
        }
        StringBuilder b = new StringBuilder("<h3>").append(esc(l.type.name)).append(" of K ").append(money(l.principal))
                .append("</h3><table><tr><th>No</th><th>Due date</th><th>Principal</th><th>Interest</th><th>Fees</th>"
                        + "<th>Amount due</th><th>Paid</th><th>Status</th></tr>");
        double left = l.paid();
        for (Row r : l.est.rows) {
            double paid = Math.min(left, r.payment());
            left = r2(left - paid);
            b.append(tr(String.valueOf(r.no()), r.date().toString(), money(r.principal()), money(r.interest()),
                    money(r.admin() + r.insurance()), money(r.payment()), money(paid),
                    paid >= r.payment() ? "Paid" : paid > 0 ? "Part paid" : "Due"));
        }
        b.append("</table><p>Total: K ").append(money(l.est.total)).append("<br>Paid: K ").append(money(l.paid()))
                .append("<br>Balance: K ").append(money(l.balance())).append("</p>");
        return page("Repayment schedule", b.toString());
    }

    // ---------------------------------------------------------------- shopping, qualifying amount

    private String preBorrow(Member m, String amountText) {
        double amount = num(amountText);
        if (m == null) {
            return "We could not find an account with this phone number.";
        }
        if (amount <= 0) {
            return "Enter a valid amount.";
        }
        if (amount > qualifying(m)) {
            return "The amount is more than you qualify for.";
        }
        List<Offer> open = openOffers(m);
        if (open.stream().noneMatch(o -> o.amount > 0)) {
            Offer o = open.isEmpty() ? new Offer() : open.get(0);
            if (open.isEmpty()) {
                o.phone = m.phone;
                offers.add(o);
            }
            o.amount = amount;
            o.date = LocalDate.now().toString();
        }
        return "success";
    }

    private String supermarketsJson() {
        StringBuilder b = new StringBuilder("[");
        for (String[] s : supermarkets) {
            b.append(b.length() > 1 ? "," : "").append("{\"id\":").append(q(s[0])).append(",\"name\":").append(q(s[1])).append("}");
        }
        return b.append("]").toString();
    }

    private String shopStatement(Member m) {
        List<Offer> mine = m == null ? List.of() : offers.stream().filter(o -> o.phone.equals(m.phone) && o.amount > 0).toList();
        if (mine.isEmpty()) {
            return page("Shopping statement", "<p>You have no shopping advances.</p>");
        }
        StringBuilder b = new StringBuilder("<table><tr><th>Date</th><th>Amount</th><th>Status</th><th>Repaid</th><th>Balance</th></tr>");
        for (Offer o : mine) {
            b.append(tr(o.date, money(o.amount), o.paid >= o.amount ? "Repaid" : o.disbursed ? "Disbursed"
                    : o.approved ? "Approved" : "In review", money(o.paid), money(o.amount - o.paid)));
        }
        return page("Shopping statement", b.append("</table>").toString());
    }

    // ---------------------------------------------------------------- shares, profile, messages, kin

    private static long totalShares(Member m, int months) {
        long total = 0;
        for (int i = 0; i < months; i++) {
            total += (long) Double.parseDouble(m.shares.get(i)[1]);
        }
        return total;
    }

    /** Newest month first, each with the running total of shares up to it. */
    private String sharesJson(Member m) {
        if (m == null) {
            return "[]";
        }
        StringBuilder b = new StringBuilder("[");
        for (int i = m.shares.size() - 1; i >= 0; i--) {
            b.append(b.length() > 1 ? "," : "").append("{\"Month\":").append(q(m.shares.get(i)[0]))
                    .append(",\"Monthlycontribution\":").append(q(m.shares.get(i)[1]))
                    .append(",\"Totalshares\":").append(totalShares(m, i + 1)).append("}");
        }
        return b.append("]").toString();
    }

    private String profileUpdate(Member m, Map<String, String> p) {
        if (m == null) {
            return "We could not find an account with this phone number.";
        }
        if (!p.getOrDefault("photo", "").isEmpty()) {
            m.photo = p.get("photo");
        }
        if (!p.getOrDefault("idphoto", "").isEmpty()) {
            m.idphoto = p.get("idphoto");
        }
        if (!p.getOrDefault("idphotoback", "").isEmpty()) {
            m.idphotoback = p.get("idphotoback");
        }
        return "success";
    }

    private String upload(Member m, Map<String, String> p, String base) {
        String kind = p.getOrDefault("kind", "");
        if (m == null || !kind.matches("profile|idfront|idback")) {
            return "{\"error\":" + q(m == null ? "Unknown member." : "Unknown image kind.") + "}";
        }
        byte[] image;
        try {
            image = Base64.getDecoder().decode(p.getOrDefault("image", ""));
        } catch (IllegalArgumentException e) {
            return "{\"error\":\"The image is not Base64.\"}";
        }
        String name = m.phone + "_" + kind + "_" + (images.size() + 1) + ".jpg";
        images.put(name, image);
        return "{\"imageurl\":" + q(base + "images/" + name) + "}";
    }

    private String messagesJson(Member m) {
        StringBuilder b = new StringBuilder("[");
        for (String[] msg : messages) {
            if (m != null && msg[0].equals(m.phone)) {
                boolean answered = !msg[4].isEmpty();
                b.append(b.length() > 1 ? "," : "").append("{\"mymessage\":").append(q(msg[2]))
                        .append(",\"enquirytime\":").append(q(msg[1]))
                        .append(",\"responsemessage\":").append(q(answered ? msg[4] : "null"))
                        .append(",\"responsetime\":").append(q(answered ? msg[3] : "")).append("}");
            }
        }
        return "{\"success\":" + (b.length() > 1 ? 1 : 0) + ",\"mymessages\":" + b.append("]") + "}";
    }

    private String sendMessage(Member m, String text) {
        if (m == null) {
            return "We could not find an account with this phone number.";
        }
        if (text.isBlank()) {
            return "Kindly type your message first.";
        }
        messages.add(new String[]{m.phone, LocalDateTime.now().format(STAMP), text.trim(), "", ""});
        return "success";
    }

    private String saveKin(Member m, Map<String, String> p) {
        if (m == null) {
            return "We could not find an account with this phone number.";
        }
        p.forEach((k, v) -> {
            if (!k.equals("Phone")) {
                m.kin.put(k, v);
            }
        });
        return "Success";
    }

    // ---------------------------------------------------------------- formatting

    static double r2(double v) {
        return Math.round(v * 100) / 100.0;
    }

    static double num(String text) {
        try {
            return Double.parseDouble(text.trim());
        } catch (RuntimeException e) {
            return -1;
        }
    }

    static String money(double v) {
        return String.format(Locale.ROOT, "%.2f", r2(v));
    }

    /** Whole amounts without decimals ("0", "2500"), others with two. */
    static String amount(double v) {
        return v == Math.rint(v) ? String.valueOf((long) v) : money(v);
    }

    static String q(String s) {
        StringBuilder b = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            switch (c) {
                case '"' -> b.append("\\\"");
                case '\\' -> b.append("\\\\");
                case '\n' -> b.append("\\n");
                case '\r' -> b.append("\\r");
                case '\t' -> b.append("\\t");
                default -> b.append(c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
            }
        }
        return b.append('"').toString();
    }

    /** A JSON object of the non-null values. */
    static String object(Map<String, String> values) {
        StringBuilder b = new StringBuilder("{");
        values.forEach((k, v) -> {
            if (v != null) {
                b.append(b.length() > 1 ? "," : "").append(q(k)).append(':').append(q(v));
            }
        });
        return b.append('}').toString();
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    static String tr(String... cells) {
        StringBuilder b = new StringBuilder("<tr>");
        for (String c : cells) {
            b.append("<td>").append(esc(c)).append("</td>");
        }
        return b.append("</tr>").toString();
    }

    static String page(String title, String body) {
        return "<html><head><meta charset=\"utf-8\"><style>body{font-family:sans-serif}table{border-collapse:collapse;width:100%}"
                + "td,th{border:1px solid #ccc;padding:4px;text-align:left}</style></head><body><h2>" + esc(title) + "</h2>"
                + body + "</body></html>";
    }
}
