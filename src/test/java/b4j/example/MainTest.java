/*
 * Starts JavaFX once with two hooks: an exit on the FX thread becomes a counted SecurityException,
 * and each message box is recorded and answered. Each test then drives main the way its start
 * does, in a fresh temporary folder. Helpers run code on the FX thread and wait for the result
 * (fx), poll a UI condition (await), and read or change the MySQL database directly over JDBC
 * (count, execute). Web steps are pointed at a local HttpServer by overwriting main's link fields,
 * and the tests that do this restore those fields in a finally block.
 */
package b4j.example;

import static org.junit.jupiter.api.Assertions.*;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4j.objects.Form;
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.Permission;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import javafx.application.Platform;
import javafx.collections.ListChangeListener;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;
import javafx.stage.Stage;
import javafx.stage.Window;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The program's jobs, driven as main.start joins them, under Xvfb with the README's database. */
class MainTest {
    /**
     * The same host and database that startConnected writes into config.txt, used with the fipe
     * account by count and execute.
     */
    static final String DB = "jdbc:mysql://localhost/fipe";
    /** "title: text" of each message box, answered OK as a user would. */
    static final List<String> messages = new CopyOnWriteArrayList<>();
    /**
     * Counts the exit calls made on the FX thread during one test, so a test can tell whether the
     * program would have quit.
     */
    static final AtomicInteger exits = new AtomicInteger();
    /**
     * JUnit gives each test its own empty folder, so every start begins without fipe.sql or
     * config.txt.
     */
    @TempDir Path dir;

    @BeforeAll
    static void startJavaFx() throws Exception {
        // ExitApplication on the JavaFX thread is counted instead of ending the test JVM
        System.setSecurityManager(new SecurityManager() {
            // Every other permission is allowed, so only exits are affected.
            @Override public void checkPermission(Permission permission) {}
            @Override public void checkExit(int status) {
                // Exits from other threads, such as the JVM shutting down at the end of the run,
                // go through unchanged.
                if (Platform.isFxApplicationThread()) {
                    exits.incrementAndGet();
                    // The exception stops the exiting code on the FX thread, and the count stays
                    // behind for the assertions.
                    throw new SecurityException("ExitApplication");
                }
            }
        });
        // Platform.startup may be called only once per JVM, which is why it runs here in the
        // static setup.
        Platform.startup(() -> Window.getWindows().addListener((ListChangeListener<Window>) change -> {
            while (change.next())
                for (Window window : change.getAddedSubList())
                    if (window.getScene().getRoot() instanceof DialogPane) Platform.runLater(() -> {
                        // Only windows whose scene root is a DialogPane are handled, and each is
                        // answered in a later FX task rather than inside the window-list change
                        // itself.
                        DialogPane pane = (DialogPane) window.getScene().getRoot();
                        // For example, a box titled "Aviso" with the text "Selecione o Mês/Ano" is
                        // recorded as "Aviso: Selecione o Mês/Ano".
                        messages.add(((Stage) window).getTitle() + ": " + pane.getContentText());
                        ((Button) pane.lookupButton(ButtonType.OK)).fire();
                    });
        }));
        // Keeps the toolkit alive when the program's windows close, so later tests can still use
        // the FX thread.
        Platform.setImplicitExit(false);
    }

    @BeforeEach
    void clear() {
        // Messages and exits are static and shared by all tests, so they are reset before each
        // one.
        messages.clear();
        exits.set(0);
    }

    static <T> T fx(Callable<T> task) throws Exception {
        // Runs the task on the FX thread and blocks the test thread until it finishes. An
        // exception from the task fails get with an ExecutionException, and a task that takes more
        // than 30 s fails it with a TimeoutException.
        CompletableFuture<T> result = new CompletableFuture<>();
        Platform.runLater(() -> {
            try {
                result.complete(task.call());
            } catch (Throwable t) {
                result.completeExceptionally(t);
            }
        });
        return result.get(30, TimeUnit.SECONDS);
    }

    static void await(Callable<Boolean> condition) throws Exception {
        // Checks up to 150 times, 100 ms apart, which is about 15 s plus the time spent on the FX
        // thread. Each check reads the UI on the FX thread.
        for (int i = 0; i < 150 && !fx(condition); i++) Thread.sleep(100);
        // A final check after polling, so a condition that never came true fails as an assertion.
        assertTrue(fx(condition));
    }

    /** What main.start does, in the folder dir. */
    void start() throws Exception {
        // The module finds its config and SQL files in this folder, because File.getDirApp reads
        // user.dir.
        System.setProperty("user.dir", dir.toString());
        fx(() -> {
            // Each start resets the module's globals before a new form is built, so no state
            // carries over from earlier tests.
            main.initializeProcessGlobals();
            Form form = new Form();
            form.initWithStage(main.ba, new Stage(), 480, 340);
            // Raises appstart on main.ba with a 480 by 340 form and an empty argument array, as
            // the program's own start would.
            return main.ba.raiseEvent(null, "appstart", form, new String[0]);
        });
    }

    void startConnected(String password) throws Exception {
        // With both files present, start goes on to connect. Without them, as
        // firstStartWritesSqlAndConfigThenExits shows, it writes them and exits.
        Files.writeString(dir.resolve("fipe.sql"), "");
        Files.writeString(dir.resolve("config.txt"), "host=localhost\ndatabase=fipe\ncharacterEncoding=utf8\nuseTimezone=true\nuser=fipe\npass=" + password + "\n");
        start();
    }

    static void click(Callable<Button> button) throws Exception {
        fx(() -> {
            button.call().fire();
            return null;
        });
    }

    static int count(String query) throws Exception {
        // Opens a new connection for each call. The query must return at least one row, because
        // only the first column of the first row is read.
        try (Connection connection = DriverManager.getConnection(DB, "fipe", "fipe"); ResultSet rows = connection.createStatement().executeQuery(query)) {
            rows.next();
            return rows.getInt(1);
        }
    }

    static void execute(String statement) throws Exception {
        try (Connection connection = DriverManager.getConnection(DB, "fipe", "fipe")) {
            connection.createStatement().execute(statement);
        }
    }

    // First start and the database connection

    @Test
    void firstStartWritesSqlAndConfigThenExits() throws Exception {
        start();
        // The SQL file must be a byte-for-byte copy of the resource Files/fipe.sql, read here as
        // UTF-8.
        assertEquals(new String(main.class.getResourceAsStream("/Files/fipe.sql").readAllBytes(), StandardCharsets.UTF_8), Files.readString(dir.resolve("fipe.sql")));
        String config = Files.readString(dir.resolve("config.txt"));
        // The generated config uses user=root, so a first start never connects with the test
        // account.
        for (String entry : new String[] {"host=localhost", "database=fipe", "user=root", "characterEncoding=utf8"}) assertTrue(config.contains(entry), config);
        // Exactly two boxes are expected: the second reports the new config file, and only one
        // exit follows them.
        assertEquals(2, messages.size(), messages.toString());
        assertTrue(messages.get(1).startsWith("Configuração inicial: Arquivo de configuração criado!"));
        assertEquals(1, exits.get());
    }

    @Test
    void laterStartConnects() throws Exception {
        startConnected("fipe");
        // The progress bar going hidden marks the end of the connection step.
        await(() -> !main._pbcarregando.getVisible());
        assertFalse(fx(() -> main._btdatareferencia.getObject().isDisabled()));
        assertEquals(List.of(), messages);
        assertEquals(0, exits.get());
    }

    @Test
    void wrongPasswordShowsTheErrorAndExits() throws Exception {
        startConnected("wrong");
        // The error box comes before the exit, so once the exit is counted the message is already
        // recorded.
        await(() -> exits.get() == 1);
        assertTrue(messages.get(0).startsWith("Erro de conexão: java.sql.SQLException: Access denied"), messages.toString());
    }

    // Vehicle types and the selection rules

    /** A connected form with a reference month chosen, as after "data referência". */
    void startWithMonth() throws Exception {
        startConnected("fipe");
        await(() -> !main._pbcarregando.getVisible());
        fx(() -> {
            // Code 330 stands for this month and is reused as the last column of the fp_modelo row
            // in anosWithAnAnswerThatIsNoArrayEndsInError.
            main.mapReferencias.Put("dezembro/2026", 330);
            main._cb1data.getItems().Add("dezembro/2026");
            // Index 0 holds the "Selecionar..." placeholder, so index 1 is the added month.
            // Selecting it raises cb1data's selectedindexchanged event just as a user's choice
            // would.
            main._cb1data.setSelectedIndex(1);
            return null;
        });
    }

    @Test
    void tipoInsertsEachTypeOnce() throws Exception {
        // Starting from an empty table makes the count show how many rows the two clicks added.
        execute("DELETE FROM fp_tipo");
        startWithMonth();
        // The second click runs after the first has finished, so the test checks a repeated
        // insert, not two racing ones.
        for (int i = 0; i < 2; i++) {
            click(() -> main._bttipo.getObject());
            await(() -> !main._pbcarregando.getVisible());
        }
        // Three rows after two clicks means the repeat added no duplicates, either in the table or
        // in the combo box checked below.
        assertEquals(3, count("SELECT COUNT(*) FROM fp_tipo WHERE nome_tipo IN ('Carros','Motos','Caminhões')"));
        assertEquals(3, count("SELECT COUNT(*) FROM fp_tipo"));
        assertEquals(List.of("Selecionar...", "Carros", "Motos", "Caminhões"), fx(() -> List.copyOf(main._cb1tipo.getObject().getItems())));
        assertFalse(fx(() -> main._cb1tipo.getObject().isDisabled()));
    }

    @Test
    void selectionsSwitchTheFetchButtons() throws Exception {
        startWithMonth();
        Callable<List<Boolean>> enabled = () -> List.of(!main._btmarcas.getObject().isDisabled(), !main._btmodelos.getObject().isDisabled(),
                !main._btanos.getObject().isDisabled(), !main._btvalor.getObject().isDisabled());
        fx(() -> {
            // With a month already chosen, picking a type enables all four fetch buttons.
            main._cb1tipo.setSelectedIndex(2);
            return null;
        });
        assertEquals(List.of(true, true, true, true), fx(enabled));
        fx(() -> {
            // The label is set to a different value first, so the "pendente" check below shows
            // that clearing the month rewrote it.
            main._lbmarcas.setText("completo");
            // Going back to the placeholder month disables the four buttons, resets the marcas
            // label and sets the type back to index 0.
            main._cb1data.setSelectedIndex(0);
            return null;
        });
        assertEquals(List.of(false, false, false, false), fx(enabled));
        assertEquals("pendente", fx(() -> main._lbmarcas.getText()));
        assertEquals(0, fx(() -> main._cb1tipo.getSelectedIndex()));
    }

    @Test
    void fetchWithoutMonthWarnsAndStartsNothing() throws Exception {
        startConnected("fipe");
        await(() -> !main._pbcarregando.getVisible());
        fx(() -> {
            // The button is enabled by hand, because without a month the program would keep it
            // disabled.
            main._btmarcas.setEnabled(true);
            return null;
        });
        click(() -> main._btmarcas.getObject());
        // Only the warning is shown, and the progress bar stays hidden, so no web job was started.
        assertEquals(List.of("Aviso: Selecione o Mês/Ano"), messages);
        assertFalse(fx(() -> main._pbcarregando.getVisible()));
    }

    // The web jobs

    @Test
    void dataReferenciaWithTheHiddenLinkEndsOnItsErrorPath() throws Exception {
        startConnected("fipe");
        await(() -> !main._pbcarregando.getVisible());
        // The reference link is left as the module holds it, so the post fails and the job's error
        // path runs.
        click(() -> main._btdatareferencia.getObject());
        await(() -> !messages.isEmpty());
        assertTrue(messages.get(0).startsWith("Erro de conexão: "), messages.toString());
        assertFalse(fx(() -> main._pbcarregando.getVisible()));
        // The month combo box stays disabled after the failure.
        assertTrue(fx(() -> main._cb1data.getObject().isDisabled()));
    }

    /** Starts a server on this machine that answers each post with the answer, keeping the last request. */
    static HttpServer serve(String answer, String[] request) throws Exception {
        // Port 0 lets the system pick a free port. The server listens only on the loopback
        // address.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The one-element array carries the last request back from the server's thread as
            // "Content-Type Referer body".
            request[0] = exchange.getRequestHeaders().getFirst("Content-Type") + " " + exchange.getRequestHeaders().getFirst("Referer") + " "
                    + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            byte[] body = answer.getBytes(StandardCharsets.UTF_8);
            // Sends status 200 with the exact length of the answer.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return server;
    }

    @Test
    void dataReferenciaFillsTheMonthsFromTheAnswer() throws Exception {
        execute("DELETE FROM fp_referencia");
        String[] request = new String[1];
        // Each month name has a trailing space, and the assertions below show it is kept in both
        // the combo box and the table.
        HttpServer server = serve("[{\"Codigo\":331,\"Mes\":\"dezembro/2026 \"},{\"Codigo\":330,\"Mes\":\"novembro/2026 \"}]", request);
        startConnected("fipe");
        await(() -> !main._pbcarregando.getVisible());
        // Set only after start has run main.initializeProcessGlobals, and put back in the finally
        // block below.
        main.urlReferencia = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        try {
            click(() -> main._btdatareferencia.getObject());
            // Three items are the placeholder plus the two months in the answer.
            await(() -> !main._pbcarregando.getVisible() && main._cb1data.getItems().getSize() == 3);
        } finally {
            // Restores the field the same way the module gets it, from BA.__b.
            main.urlReferencia = BA.__b(new byte[] {}, 0);
            server.stop(0);
        }
        // The request carried a JSON content type and the FIPE site as Referer, and nothing
        // follows the second space, so its body was empty.
        assertEquals("application/json https://veiculos.fipe.org.br ", request[0]);
        assertEquals(List.of("Selecionar...", "dezembro/2026 ", "novembro/2026 "), fx(() -> List.copyOf(main._cb1data.getObject().getItems())));
        assertFalse(fx(() -> main._cb1data.getObject().isDisabled()));
        // The LIKE pattern counts only rows that kept the trailing space.
        assertEquals(2, count("SELECT COUNT(*) FROM fp_referencia WHERE mes_referencia LIKE '%/2026 '"));
        assertEquals(List.of(), messages);
    }

    /** A connected form with the month and "Carros" chosen, and a server on this machine that answers the steps. */
    HttpServer startWithType(String answer) throws Exception {
        HttpServer server = serve(answer, new String[1]);
        startWithMonth();
        fx(() -> {
            main._cb1tipo.setSelectedIndex(1);
            // Marking the brand and model steps done leaves later steps, such as anos, available
            // to click.
            main._lbmarcas.setText("completo");
            main._lbmodelos.setText("completo");
            return null;
        });
        // Both links point at the same server, so the marcas and anos steps get the same answer.
        main.urlMarcas = main.urlAnos = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        return server;
    }

    @Test
    void marcasWithAFailingInsertEndsInError() throws Exception {
        HttpServer server = startWithType("[{\"Label\":\"Fiat\",\"Value\":\"21\"}]");
        // Renaming the table makes the program's insert fail, which MySQL reports as an
        // SQLSyntaxErrorException. The finally block renames it back even if the wait fails.
        execute("RENAME TABLE fp_marca TO fp_marca_off");
        try {
            click(() -> main._btmarcas.getObject());
            await(() -> !main._pbcarregando.getVisible());
        } finally {
            execute("RENAME TABLE fp_marca_off TO fp_marca");
            main.urlMarcas = main.urlAnos = BA.__b(new byte[] {}, 0);
            server.stop(0);
        }
        assertEquals("erro", fx(() -> main._lbmarcas.getText()));
        assertTrue(messages.get(0).startsWith("Erro de conexão: java.sql.SQLSyntaxErrorException"), messages.toString());
        // After the error the type combo box is enabled again.
        assertFalse(fx(() -> main._cb1tipo.getObject().isDisabled()));
    }

    @Test
    void anosWithAnAnswerThatIsNoArrayEndsInError() throws Exception {
        execute("DELETE FROM fp_modelo");
        // One model for brand 21 under month code 330, the month that startWithMonth selects, so
        // the anos step has a model to look up.
        execute("INSERT INTO fp_modelo VALUES (5940, 'Palio', 21, 1, 330)");
        // An HTML page is not a JSON array, so parsing it fails with a JSONException.
        HttpServer server = startWithType("<html>Serviço indisponível</html>");
        try {
            click(() -> main._btanos.getObject());
            await(() -> !main._pbcarregando.getVisible());
        } finally {
            main.urlMarcas = main.urlAnos = BA.__b(new byte[] {}, 0);
            server.stop(0);
        }
        assertEquals("erro", fx(() -> main._lbanos.getText()));
        assertTrue(messages.get(0).startsWith("Erro de conexão: org.json.JSONException"), messages.toString());
        assertFalse(fx(() -> main._cb1data.getObject().isDisabled()));
    }

    /** Posts like the program's subs and returns the completed job. */
    static httpjob post(String link) throws Exception {
        // Called on the test thread, before the job is built on the FX thread.
        main.initializeProcessGlobals();
        CompletableFuture<httpjob> done = new CompletableFuture<>();
        fx(() -> {
            httpjob job = new httpjob();
            job._initialize(main.ba, "", main.getObject());
            // _poststring only schedules SubmitJob with CallSubDelayed2, so the two headers set
            // below are still part of the request when it is sent.
            job._poststring(link, "{\"codigoTipoVeiculo\":1}");
            job._getrequest().SetHeader("Referer", "https://example.test");
            job._getrequest().SetContentType("application/json");
            // WaitFor is registered in the same FX task, before SubmitJob can run, so the jobdone
            // raised by _complete cannot be missed. That event has the job as both sender and
            // argument, so result[0] is the job.
            Common.WaitFor("jobdone", main.ba, new BA.ResumableSub() {
                @Override public void resume(BA ba, Object[] result) {
                    done.complete((httpjob) result[0]);
                }
            }, job);
            return null;
        });
        // Waits on the test thread for up to 30 s.
        return done.get(30, TimeUnit.SECONDS);
    }

    @Test
    void jobPostsBodyAndHeadersAndGivesTheAnswer() throws Exception {
        String[] request = new String[1];
        HttpServer server = serve("[{\"Label\":\"Fiat\",\"Value\":\"21\"}]", request);
        httpjob job;
        try {
            job = post("http://127.0.0.1:" + server.getAddress().getPort() + "/marcas");
        } finally {
            server.stop(0);
        }
        // The server saw the headers set after _poststring and the UTF-8 body.
        assertEquals("application/json https://example.test {\"codigoTipoVeiculo\":1}", request[0]);
        assertTrue(job._success);
        assertEquals("[{\"Label\":\"Fiat\",\"Value\":\"21\"}]", job._getstring());
    }

    @Test
    void jobToARefusedAddressFails() throws Exception {
        HttpServer server = serve("", new String[1]);
        // The port is taken from a server that is stopped right away, so nothing listens on it and
        // the connection is refused.
        int port = server.getAddress().getPort();
        server.stop(0);
        httpjob job = post("http://127.0.0.1:" + port + "/");
        assertFalse(job._success);
        // A refused connection completes the job through the error handler, with the exception
        // name in the message.
        assertTrue(job._errormessage.contains("ConnectException"), job._errormessage);
    }
}
