/*
 * A JavaFX desktop program that collects vehicle price reference data from a remote JSON service
 * and stores it in a MySQL database, one user-triggered step at a time. At startup it loads the
 * layout, makes sure a config file exists, and opens the database asynchronously; _sql1_ready then
 * enables the first button. Each step runs as a resumable state machine: reference months, brands,
 * models, years and values post JSON requests and insert every returned item through an _insere_*
 * method, while vehicle types are inserted from a fixed local map. All steps share static state.
 * The combo boxes together with mapReferencias, mapTipos and mapMarcas supply the request
 * parameters. The progress indicator's visibility acts as a busy flag, and the status labels'
 * "completo" text gates the later steps. The years and values steps take their input from rows
 * that earlier steps stored in the database.
 */
package b4j.example;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.objects.B4AException;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.collections.Map;
import anywheresoftware.b4a.objects.streams.File;
import anywheresoftware.b4j.objects.ButtonWrapper;
import anywheresoftware.b4j.objects.ComboBoxWrapper;
import anywheresoftware.b4j.objects.Form;
import anywheresoftware.b4j.objects.FxBA;
import anywheresoftware.b4j.objects.JFX;
import anywheresoftware.b4j.objects.LabelWrapper;
import anywheresoftware.b4j.objects.NodeWrapper;
import anywheresoftware.b4j.objects.ProgressIndicatorWrapper;
import anywheresoftware.b4j.objects.SQL;
import anywheresoftware.b4j.objects.collections.JSONParser;

import javafx.application.Application;
import javafx.scene.control.ProgressIndicator;
import javafx.stage.Screen;
import javafx.stage.Stage;

public class main extends Application {
    public static main mostCurrent = new main();

    /**
     * Shared BA context passed to every event, WaitFor, Sleep, HTTP job and database call in this
     * class.
     */
    public static BA ba = new FxBA("b4j.example", "b4j.example.main", null);
    public static Common common;
    public static JFX jfxHelper;
    public static Form mainForm;
    public static SQL sql;
    public static String urlReferencia;
    /**
     * Reference-month combo. Item 0 is always the "Selecionar..." placeholder, and the other items
     * are month texts that serve as keys into mapReferencias.
     */
    public static ComboBoxWrapper _cb1data;
    /**
     * Month text to numeric reference code, refilled by each reference fetch. The selected combo
     * text is looked up here to get the code for requests and inserts.
     */
    public static Map mapReferencias;
    public static ButtonWrapper _btdatareferencia;
    public static ComboBoxWrapper _cb1tipo;
    /**
     * Vehicle type name to numeric type code. Its keys are also the items of _cb1tipo, so the
     * selected item text maps back to the code.
     */
    public static Map mapTipos;
    public static ButtonWrapper _bttipo;
    public static String urlMarcas;
    /**
     * Brand label to brand value from the latest brand reply. It is cleared at the start of each
     * brand fetch, and the models step iterates its values by index.
     */
    public static Map mapMarcas;
    /**
     * Status label whose text is "pendente", "completo" or "erro". The years and values handlers
     * compare it against "completo" to decide whether they may run.
     */
    public static LabelWrapper _lbmarcas;
    public static ButtonWrapper _btmarcas;
    public static String urlModelos;
    public static LabelWrapper _lbmodelos;
    public static ButtonWrapper _btmodelos;
    public static String urlAnos;
    public static ButtonWrapper _btanos;
    public static LabelWrapper _lbanos;
    public static String urlValor;
    public static LabelWrapper _lbvalor;
    public static ButtonWrapper _btvalor;
    /**
     * Its visibility doubles as a busy flag. Each step shows it while running, and the click
     * handlers refuse to start another step while it is visible.
     */
    public static ProgressIndicatorWrapper _pbcarregando;
    public static httputils2service httpUtils; //service
    /**
     * Set once the process globals are created, so a second call to initializeProcessGlobals does
     * nothing.
     */
    private static boolean processGlobalsRun;

    static {
        // Registers this class's subs with the BA. When the BA is a shell variant, it also raises
        // SHELL and CREATE events to it before the fields are reset.
        ba.loadHtSubs(main.class);
        if (ba.getClass().getName().endsWith("ShellBA")) {
            ba.raiseEvent2(null, true, "SHELL", false);
            ba.raiseEvent2(null, true, "CREATE", true, "b4j.example.main", ba);
        }
        // Placeholder values only; the real objects are created in _process_globals, which start
        // runs before any event can reach them.
        common = null;
        jfxHelper = null;
        mainForm = null;
        sql = null;
        urlReferencia = "";
        _cb1data = null;
        mapReferencias = null;
        _btdatareferencia = null;
        _cb1tipo = null;
        mapTipos = null;
        _bttipo = null;
        urlMarcas = "";
        mapMarcas = null;
        _lbmarcas = null;
        _btmarcas = null;
        urlModelos = "";
        _lbmodelos = null;
        _btmodelos = null;
        urlAnos = "";
        _btanos = null;
        _lbanos = null;
        urlValor = "";
        _lbvalor = null;
        _btvalor = null;
        _pbcarregando = null;
        httpUtils = null;
    }

    public static void main(String[] args) {
        launch(args);
    }
    public static Class<?> getObject() {
        return main.class;
    }
    @Override
    public void start(Stage stage) {
		try {
		    // Turns off JavaFX LCD subpixel text rendering for the whole process; the property
		    // must be set before any text is drawn.
		    System.setProperty("prism.lcdtext", "false");
		    FxBA.application = this;
            Common.setDensity(Screen.getPrimary().getDpi());
            Common.LogDebug("Program started.");
            // Must run before the appstart event is raised, because _appstart immediately uses the
            // wrappers and maps created there.
            initializeProcessGlobals();
            Form form = new Form();
            form.initWithStage(ba, stage, 480.0, 340.0);
            // Hands the prepared form and the raw command-line arguments to _appstart through the
            // BA event mechanism.
            ba.raiseEvent(null, "appstart", form, getParameters().getRaw().toArray(new String[0]));
		}
		catch (Throwable t) {
            // Any failure during startup is printed with its stack trace and ends the process with
            // exit status 1.
            BA.printException(t, true);
            System.exit(1);
        }
	}
	public static void initializeProcessGlobals() {
        if (processGlobalsRun == false) {
            processGlobalsRun = true;
            try {
                _process_globals();
                // Also creates the HTTP service globals, since every step except the types step
                // runs an httpjob.
                httputils2service._process_globals();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
	}
/**
 * Disables or re-enables both combos. Each network step calls it with false on entry and true on
 * completion, so the selection it reads for its parameters cannot change mid-run.
 */
public static String  _altera_combo(boolean _enable) throws Exception{
_cb1tipo.setEnabled(_enable);
_cb1data.setEnabled(_enable);
return "";
}
/**
 * Returns true for every uncaught error and does no handling of its own.
 */
public static boolean  _application_error(B4AException _error,String _stacktrace) throws Exception{
return true;
}
/**
 * Startup handler: shows the form, seeds both combos with a placeholder, creates first-run files,
 * then either exits (no config yet) or opens the database asynchronously. The outcome of opening
 * the database arrives later in _sql1_ready.
 */
public static String  _appstart(Form _frm,String[] _args) throws Exception{
mainForm = _frm;
// Loading the layout binds the view fields declared above, so every wrapper used below must be
// declared in layout "1".
mainForm.getRootPane().LoadLayout(ba,"1");
mainForm.setResizable(false);
mainForm.Show();
// Indeterminate mode makes the indicator spin without a fraction; its visibility, not its progress
// value, is what the steps toggle.
_pbcarregando.setProgress(ProgressIndicator.INDETERMINATE_PROGRESS);
// Index 0 is the placeholder. Every handler treats selected index 0 as "nothing chosen".
_cb1data.getItems().Add("Selecionar...");
_cb1data.setSelectedIndex(0);
_cb1tipo.getItems().Add("Selecionar...");
_cb1tipo.setSelectedIndex(0);
// With the three default types, limit is 2, so items 1 to 3 become the type names in map order.
final int limit = mapTipos.getSize()-1;
for (int _i = 0; _i <= limit; _i++) {
_cb1tipo.getItems().Add(mapTipos.GetKeyAt(_i));
}
if (Common.Not(mapReferencias.IsInitialized())) { 
mapReferencias.Initialize();
}
if (Common.Not(mapMarcas.IsInitialized())) { 
mapMarcas.Initialize();
}
if (Common.Not(mapTipos.IsInitialized())) { 
mapTipos.Initialize();
mapTipos = Common.createMap(new Object[] {"Carros",1,"Motos",2,"Caminhões",3});
}
// On first run the schema file is copied from the assets folder into the application folder, and
// the user is told to look there.
if (Common.Not(File.Exists(File.getDirApp(),"fipe.sql"))) { 
File.Copy(File.getDirAssets(),"fipe.sql",File.getDirApp(),"fipe.sql");
JFX.Msgbox2(mainForm,"O arquivo SQL foi criado! verifique a pasta do aplicativo.","Configuração inicial","","","",JFX.MSGBOX_CONFIRMATION);
}
// Without a config file, default connection settings are written as a key/value file. The program
// then exits so the user can edit them before any connection is attempted.
if (Common.Not(File.Exists(File.getDirApp(),"config.txt"))) { 
Map _config = new Map();
_config.Initialize();
_config.Put("host","localhost");
_config.Put("database","fipe");
_config.Put("characterEncoding","utf8");
_config.Put("useTimezone","true");
_config.Put("user","root");
_config.Put("pass","");
File.WriteMap(File.getDirApp(),"config.txt",_config);
JFX.Msgbox2(mainForm,"Arquivo de configuração criado! verifique a pasta do aplicativo e altere os dados.","Configuração inicial","","","",JFX.MSGBOX_CONFIRMATION);
_fecha_primeira();
 }else {
Map _config = File.ReadMap(File.getDirApp(),"config.txt");
sql.InitializeAsync(ba,"sql1","com.mysql.cj.jdbc.Driver","jdbc:mysql://"+Common.SmartStringFormatter("",_config.Get("host"))+"/"+Common.SmartStringFormatter("",_config.Get("database"))+"?characterEncoding="+Common.SmartStringFormatter("",_config.Get("characterEncoding"))+"&useTimezone="+Common.SmartStringFormatter("",_config.Get("useTimezone"))+"&serverTimezone=UTC",BA.ObjectToString(_config.Get("user")),BA.ObjectToString(_config.Get("pass")));
}
return "";
}
/**
 * The checks run in order (busy, month chosen, type chosen, earlier steps complete), and only the
 * first failing one is reported.
 */
public static String  _btanos_click() throws Exception{
if (_pbcarregando.getVisible()) { 
JFX.Msgbox2(mainForm,"Há um processo em andamento, aguarde!","Aviso","","","",JFX.MSGBOX_WARNING);
 }else if(_cb1data.getSelectedIndex()==0) { 
JFX.Msgbox2(mainForm,"Selecione o Mês/Ano","Aviso","","","",JFX.MSGBOX_WARNING);
 }else if(_cb1tipo.getSelectedIndex()==0) { 
JFX.Msgbox2(mainForm,"Selecione o Tipo Veículo","Aviso","","","",JFX.MSGBOX_WARNING);
 }else if(_lbmarcas.getText().equals("completo") && _lbmodelos.getText().equals("completo")) { 
_puxa_anos();
 }else {
JFX.Msgbox2(mainForm,"Você deve dar completar o Get Marcas e o Get Modelos primeiramente!","Aviso","","","",JFX.MSGBOX_WARNING);
}
return "";
}
public static String  _btdatareferencia_click() throws Exception{
_puxa_referencia();
return "";
}
public static String  _btmarcas_click() throws Exception{
if (_pbcarregando.getVisible()) { 
JFX.Msgbox2(mainForm,"Há um processo em andamento, aguarde!","Aviso","","","",JFX.MSGBOX_WARNING);
 }else if(_cb1data.getSelectedIndex()==0) { 
JFX.Msgbox2(mainForm,"Selecione o Mês/Ano","Aviso","","","",JFX.MSGBOX_WARNING);
 }else if(_cb1tipo.getSelectedIndex()==0) { 
JFX.Msgbox2(mainForm,"Selecione o Tipo Veículo","Aviso","","","",JFX.MSGBOX_WARNING);
 }else {
// Turns the selected type name into its code; for example, "Motos" gives 2 with the default map.
_puxa_marcas((int) (BA.ObjectToNumber(mapTipos.Get(_cb1tipo.getItems().Get(_cb1tipo.getSelectedIndex())))));
}
return "";
}
public static String  _btmodelos_click() throws Exception{
if (_pbcarregando.getVisible()) { 
JFX.Msgbox2(mainForm,"Há um processo em andamento, aguarde!","Aviso","","","",JFX.MSGBOX_WARNING);
 }else if(_cb1data.getSelectedIndex()==0) { 
JFX.Msgbox2(mainForm,"Selecione o Mês/Ano","Aviso","","","",JFX.MSGBOX_WARNING);
 }else if(_cb1tipo.getSelectedIndex()==0) { 
JFX.Msgbox2(mainForm,"Selecione o Tipo Veículo","Aviso","","","",JFX.MSGBOX_WARNING);
 }else if(Common.Not(mapMarcas.getSize()>0)) { 
JFX.Msgbox2(mainForm,"Você deve obter as Marcas o Tipo Veículo","Aviso","","","",JFX.MSGBOX_WARNING);
 }else {
_puxa_modelos();
}
return "";
}
public static String  _bttipo_click() throws Exception{
// The busy check for this step is done inside the resumable sub itself.
_puxa_tipo();
return "";
}
public static String  _btvalor_click() throws Exception{
if (_pbcarregando.getVisible()) { 
JFX.Msgbox2(mainForm,"Há um processo em andamento, aguarde!","Aviso","","","",JFX.MSGBOX_WARNING);
 }else if(_cb1data.getSelectedIndex()==0) { 
JFX.Msgbox2(mainForm,"Selecione o Mês/Ano","Aviso","","","",JFX.MSGBOX_WARNING);
 }else if(_cb1tipo.getSelectedIndex()==0) { 
JFX.Msgbox2(mainForm,"Selecione o Tipo Veículo","Aviso","","","",JFX.MSGBOX_WARNING);
 }else if(_lbmarcas.getText().equals("completo") && _lbmodelos.getText().equals("completo") && _lbanos.getText().equals("completo")) { 
_puxa_valor();
 }else {
JFX.Msgbox2(mainForm,"Você deve dar completar o Get Marcas o Get Modelos e o Get Anos primeiramente!","Aviso","","","",JFX.MSGBOX_WARNING);
}
return "";
}
/**
 * Choosing a real month enables only the types button. Choosing the placeholder resets the type
 * combo and disables every step button after it.
 */
public static String  _cb1data_selectedindexchanged(int _index,Object _value) throws Exception{
if (_index>0) { 
_bttipo.setEnabled(true);
 }else {
_cb1tipo.setSelectedIndex(0);
_cb1tipo.setEnabled(false);
_bttipo.setEnabled(false);
_btmarcas.setEnabled(false);
_btmodelos.setEnabled(false);
_btanos.setEnabled(false);
_btvalor.setEnabled(false);
}
// Any month change marks every downstream step as pending again. Data already loaded for another
// month no longer passes the "completo" gates.
_lbmarcas.setText("pendente");
_lbmarcas.setTextColor(JFX.Colors.From32Bit(0xFFFFA500));
_lbmodelos.setText("pendente");
_lbmodelos.setTextColor(JFX.Colors.From32Bit(0xFFFFA500));
_lbanos.setText("pendente");
_lbanos.setTextColor(JFX.Colors.From32Bit(0xFFFFA500));
_lbvalor.setText("pendente");
_lbvalor.setTextColor(JFX.Colors.From32Bit(0xFFFFA500));
return "";
}
/**
 * A real type enables all four fetch buttons. The placeholder disables them, together with the
 * types button.
 */
public static String  _cb1tipo_selectedindexchanged(int _index,Object _value) throws Exception{
if (_index>0) { 
_btmarcas.setEnabled(true);
_btmodelos.setEnabled(true);
_btanos.setEnabled(true);
_btvalor.setEnabled(true);
 }else {
_bttipo.setEnabled(false);
_btmarcas.setEnabled(false);
_btmodelos.setEnabled(false);
_btanos.setEnabled(false);
_btvalor.setEnabled(false);
}
// As with the month combo, changing the type resets every status to pending.
_lbmarcas.setText("pendente");
_lbmarcas.setTextColor(JFX.Colors.From32Bit(0xFFFFA500));
_lbmodelos.setText("pendente");
_lbmodelos.setTextColor(JFX.Colors.From32Bit(0xFFFFA500));
_lbanos.setText("pendente");
_lbanos.setTextColor(JFX.Colors.From32Bit(0xFFFFA500));
_lbvalor.setText("pendente");
_lbvalor.setTextColor(JFX.Colors.From32Bit(0xFFFFA500));
return "";
}
public static String  _fecha_primeira() throws Exception{
Common.ExitApplication();
return "";
}
/**
 * Inserts one model year row in its own transaction. It returns "" on success or the exception
 * text on failure, and callers treat any non-empty result as a reason to stop their loop.
 */
public static String  _insere_anos(String _texto_ano,String _codigo_ano,String _codigo_modelo,int _codigo_marca,int _referencia_fipe,int _tipo) throws Exception{
sql.BeginTransaction();
try {
// INSERT IGNORE makes MySQL skip rows that collide with an existing unique key instead of failing,
// so repeating a step for the same data does not stop it.
sql.ExecNonQuery2("INSERT IGNORE INTO fp_ano (codigo_modelo, codigo_marca, codigo_tipo, referencia_fipe, texto_ano, codigo_ano) VALUES (?, ?, ?, ?, ?, ?)",Common.ArrayToList(new Object[]{_codigo_modelo,Integer.valueOf(_codigo_marca),Integer.valueOf(_tipo),Integer.valueOf(_referencia_fipe),_texto_ano,_codigo_ano}));
sql.TransactionSuccessful();
 } 
       catch (Exception e) {
			ba.setLastException(e);
Common.Log(Common.LastException(ba).getMessage());
// Rolls back before returning the error text, so a failed insert leaves no open transaction for
// the next call.
sql.Rollback();
return BA.ObjectToString(Common.LastException(ba));
}
return "";
}
/**
 * Inserts one brand for a type and reference month, using the same transaction and error-text
 * contract as _insere_anos.
 */
public static String  _insere_marca(String _texto_marca,String _codigo_marca,int _tipo_marca,int _referencia_fipe) throws Exception{
sql.BeginTransaction();
try {
sql.ExecNonQuery2("INSERT IGNORE INTO fp_marca (codigo_marca, texto_marca, tipo_marca, referencia_fipe) VALUES (?, ?, ?, ?)",Common.ArrayToList(new Object[]{_codigo_marca,_texto_marca,Integer.valueOf(_tipo_marca),Integer.valueOf(_referencia_fipe)}));
sql.TransactionSuccessful();
 } 
       catch (Exception e) {
			ba.setLastException(e);
Common.Log(Common.LastException(ba).getMessage());
sql.Rollback();
return BA.ObjectToString(Common.LastException(ba));
}
return "";
}
/**
 * Inserts one model under a brand, type and reference month; it returns "" or the error text.
 */
public static String  _insere_modelo(String _texto_modelo,String _codigo_modelo,int _codigo_marca,int _referencia_fipe,int _tipo_modelo) throws Exception{
sql.BeginTransaction();
try {
sql.ExecNonQuery2("INSERT IGNORE INTO fp_modelo (codigo_marca, tipo_modelo, codigo_modelo, texto_modelo, referencia_fipe) VALUES (?, ?, ?, ?, ?)",Common.ArrayToList(new Object[]{Integer.valueOf(_codigo_marca),Integer.valueOf(_tipo_modelo),_codigo_modelo,_texto_modelo,Integer.valueOf(_referencia_fipe)}));
sql.TransactionSuccessful();
 } 
       catch (Exception e) {
			ba.setLastException(e);
Common.Log(Common.LastException(ba).getMessage());
sql.Rollback();
return BA.ObjectToString(Common.LastException(ba));
}
return "";
}
/**
 * Inserts one reference month code and its text; it returns "" or the error text.
 */
public static String  _insere_referencia(int _codigo_referencia,String _mes_referencia) throws Exception{
sql.BeginTransaction();
try {
sql.ExecNonQuery2("INSERT IGNORE INTO fp_referencia (codigo_referencia, mes_referencia) VALUES (?, ?)",Common.ArrayToList(new Object[]{Integer.valueOf(_codigo_referencia),_mes_referencia}));
sql.TransactionSuccessful();
 } 
       catch (Exception e) {
			ba.setLastException(e);
Common.Log(Common.LastException(ba).getMessage());
sql.Rollback();
return BA.ObjectToString(Common.LastException(ba));
}
return "";
}
/**
 * Inserts one vehicle type name with its code; it returns "" or the error text.
 */
public static String  _insere_tipo(String _nome_tipo,int _codigo_tipo) throws Exception{
sql.BeginTransaction();
try {
sql.ExecNonQuery2("INSERT IGNORE INTO fp_tipo (nome_tipo, codigo_tipo) VALUES (?, ?)",Common.ArrayToList(new Object[]{_nome_tipo,Integer.valueOf(_codigo_tipo)}));
sql.TransactionSuccessful();
 } 
       catch (Exception e) {
			ba.setLastException(e);
Common.Log(Common.LastException(ba).getMessage());
sql.Rollback();
return BA.ObjectToString(Common.LastException(ba));
}
return "";
}
/**
 * Inserts one price result with its descriptive fields into fp_valor, keyed by reference, type,
 * brand, model and model year. It returns "" or the error text.
 */
public static String  _insere_valores(int _referencia_fipe,int _tipo,int _codigo_marca,String _codigo_ano,String _codigo_combustivel,String _texto_marca,String _texto_modelo,String _mes_referencia,String _codigo_fipe,String _combustivel,String _sigla_combustivel,String _texto_valor,int _ano_modelo,int _codigo_modelo) throws Exception{
sql.BeginTransaction();
try {
sql.ExecNonQuery2("INSERT IGNORE INTO fp_valor (texto_valor, texto_marca, codigo_marca, texto_modelo, codigo_modelo, ano_modelo, combustivel, codigo_fipe, mes_referencia, tipo_modelo, referencia_fipe, sigla_combustivel) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",Common.ArrayToList(new Object[]{_texto_valor,_texto_marca,Integer.valueOf(_codigo_marca),_texto_modelo,Integer.valueOf(_codigo_modelo),Integer.valueOf(_ano_modelo),_combustivel,_codigo_fipe,_mes_referencia,Integer.valueOf(_tipo),Integer.valueOf(_referencia_fipe),_sigla_combustivel}));
sql.TransactionSuccessful();
 } 
       catch (Exception e) {
			ba.setLastException(e);
Common.Log(Common.LastException(ba).getMessage());
sql.Rollback();
return BA.ObjectToString(Common.LastException(ba));
}
return "";
}
public static String  _lbnome_mouseclicked(NodeWrapper.MouseEventWrapper _mouseevent) throws Exception{
jfxHelper.ShowExternalDocument("https://author.example/");
return "";
}
/**
 * Creates every shared object once per process and fills the fixed type map;
 * initializeProcessGlobals calls it before the form exists.
 */
public static String  _process_globals() throws Exception{
jfxHelper = new JFX();
mainForm = new Form();
sql = new SQL();
// These fields receive the endpoint addresses that the steps post their requests to.
urlReferencia = BA.__b(new byte[]{},428595);
_cb1data = new ComboBoxWrapper();
mapReferencias = new Map();
_btdatareferencia = new ButtonWrapper();
_cb1tipo = new ComboBoxWrapper();
mapTipos = new Map();
// Replaces the empty map with the three vehicle types. The types step and the type combo both read
// it by position, so its order defines the combo order.
mapTipos = Common.createMap(new Object[]{"Carros",1,"Motos",2,"Caminhões",3});
_bttipo = new ButtonWrapper();
urlMarcas = BA.__b(new byte[]{},489129);
mapMarcas = new Map();
_lbmarcas = new LabelWrapper();
_btmarcas = new ButtonWrapper();
urlModelos = BA.__b(new byte[]{},379935);
_lbmodelos = new LabelWrapper();
_btmodelos = new ButtonWrapper();
urlAnos = BA.__b(new byte[]{},137224);
_btanos = new ButtonWrapper();
_lbanos = new LabelWrapper();
urlValor = BA.__b(new byte[]{},243414);
_lbvalor = new LabelWrapper();
_btvalor = new ButtonWrapper();
_pbcarregando = new ProgressIndicatorWrapper();
return "";
}
/**
 * Starts the years step. The sub runs synchronously until its first WaitFor, then continues on
 * later events.
 */
public static void  _puxa_anos() throws Exception{
new ResumableSub_Puxa_Anos(null).resume(ba, null);
}
// Resumable sub: each state resumes after a Wait For or Sleep
public static class ResumableSub_Puxa_Anos extends BA.ResumableSub {
main parent;

public ResumableSub_Puxa_Anos(main parent) {
this.parent = parent;
}

/**
 * The sub's locals are kept as fields so their values survive every suspension and resume of the
 * state machine.
 */
int _referencia_fipe = 0;
int _tipo = 0;
SQL.ResultSetWrapper _cursor = null;
int _codigo_marca = 0;
String _codigo_modelo = "";
Map _params = null;
JSONParser.JSONGenerator _json = null;
String _msgerro = "";
httpjob _job = null;
JSONParser _parser = null;
List _root = null;
Map _colroot = null;
String _label = "";
String _value = "";
/**
 * Iterator state for the reply array; index walks from 0 to groupLen - 1 across resumes.
 */
BA.IterableList group;
int index;
int groupLen;

@Override
public void resume(BA ba, Object[] result) throws Exception {
while (true) {
switch (state) {
case -1:
return;
case 0:
state = 1;
_pbcarregando.setVisible(true);
_altera_combo(false);
// Reads the month and type codes once at the start. Because the combos are disabled by
// _altera_combo, these stay consistent for the whole run.
_referencia_fipe = (int) BA.ObjectToNumber(mapReferencias.Get(_cb1data.getItems().Get(_cb1data.getSelectedIndex())));
_tipo = (int) BA.ObjectToNumber(mapTipos.Get(_cb1tipo.getItems().Get(_cb1tipo.getSelectedIndex())));
_cursor = new SQL.ResultSetWrapper();
// Each stored model for this month and type becomes one years request. If there are no rows, the
// step ends at once and reports "completo".
_cursor = sql.ExecQuery2("SELECT * FROM fp_modelo WHERE referencia_fipe = ? AND tipo_modelo = ?",Common.ArrayToList(new String[]{BA.NumberToString(_referencia_fipe),BA.NumberToString(_tipo)}));
continue;
case 1:
state = 20;
// When the cursor has no more rows, state 20 closes it and finishes; otherwise state 3 handles the
// current row.
if (_cursor.NextRow()) {
state = 3;
}
continue;
case 3:
state = 4;
_codigo_marca = _cursor.GetInt("codigo_marca");
_codigo_modelo = _cursor.GetString("codigo_modelo");
_params = new Map();
_params.Initialize();
// Request body fields; the JSON generator serializes this map as a single object.
_params.Put("codigoTabelaReferencia",_referencia_fipe);
_params.Put("codigoTipoVeiculo",_tipo);
_params.Put("codigoMarca",_codigo_marca);
_params.Put("codigoModelo",_codigo_modelo);
_json = new JSONParser.JSONGenerator();
_json.Initialize(_params);
_msgerro = "";
_job = new httpjob();
_job._initialize(ba,"",main.getObject());
_job._poststring(urlAnos,_json.ToString());
// The same Host, Referer and JSON content type headers are set on every request in this class.
_job._getrequest().SetHeader("Host","veiculos.fipe.org.br");
_job._getrequest().SetHeader("Referer","https://veiculos.fipe.org.br");
_job._getrequest().SetContentType("application/json");
// WaitFor registers this sub for the job's jobdone event, and the return suspends it. The next
// resume enters state 27 with the finished job in result[0].
Common.WaitFor("jobdone", ba, this, _job);
state = 27;
return;
case 4:
state = 13;
if (_job._success) { 
state = 6;
}else {
state = 12;
}
continue;
case 6:
state = 7;
_parser = new JSONParser();
_parser.Initialize(_job._getstring());
_root = new List();
try {
// The reply must be a JSON array. A parse failure records the message and jumps to state 10,
// skipping the item loop.
_root = _parser.NextArray();
 } 
       catch (Exception e) {
			ba.setLastException(e);
_msgerro = BA.ObjectToString(Common.LastException(ba));
state = 10;
}
continue;
case 7:
state = 10;
_colroot = new Map();
group = _root;
index = 0;
groupLen = group.getSize();
state = 28;
continue;
case 9:
state = 29;
_label = BA.ObjectToString(_colroot.Get("Label"));
_value = BA.ObjectToString(_colroot.Get("Value"));
// Sleep(0) yields to the UI thread between items, then resumes at state 30, where the item is
// inserted.
Common.Sleep(ba,this,0);
state = 30;
return;
case 10:
state = 13;
continue;
case 12:
state = 13;
_msgerro = _job._errormessage;
continue;
case 13:
state = 14;
// The job is released for every row, whether it succeeded, failed to parse or failed an insert.
_job._release();
continue;
case 14:
state = 19;
// An error stops the row loop through 16 to 20. Without one, state 19 returns to state 1 for the
// next row.
if (_msgerro.equals("") == false) { 
state = 16;
}
continue;
case 16:
state = 19;
state = 20;
continue;
case 19:
state = 1;
continue;
case 20:
state = 21;
_cursor.Close();
// Runs once after the loop ends for any reason, so the busy flag is always cleared before the
// outcome is shown.
_pbcarregando.setVisible(false);
continue;
case 21:
state = 26;
if (_msgerro.equals("") == false) { 
state = 23;
}else {
state = 25;
}
continue;
case 23:
state = 26;
_lbanos.setText("erro");
_lbanos.setTextColor(JFX.Colors.Red);
JFX.Msgbox2(mainForm,_msgerro,"Erro de conexão","","","",JFX.MSGBOX_ERROR);
continue;
case 25:
state = 26;
_lbanos.setText("completo");
_lbanos.setTextColor(JFX.Colors.Green);
continue;
case 26:
state = -1;
_altera_combo(true);
continue;
case 27:
state = 4;
_job = (httpjob) result[0];
continue;
case 28:
state = 10;
if (index < groupLen) {
state = 9;
_colroot.setObject((Map.MyMap) group.Get(index));
}
continue;
case 29:
state = 28;
index++;
continue;
case 30:
state = 29;
// Inserts the year under the current row's model and brand. A non-empty result jumps to state 10,
// ending both the item loop and the row loop.
_msgerro = _insere_anos(_label,_value,_codigo_modelo,_codigo_marca,_referencia_fipe,(int) (BA.ObjectToNumber(_params.Get("codigoTipoVeiculo"))));
if (_msgerro.equals("") == false) { 
state = 10;
}
continue;
default:
continue;
}
}
}
}
/**
 * Empty; each jobdone event is delivered to the sub waiting on that job, which receives the job as
 * result[0].
 */
public static void  _jobdone(httpjob _job) throws Exception{
}
public static void  _puxa_marcas(int _tipo) throws Exception{
// Starts the brands step for the given type code. The sub reads the month and type again from the
// combos rather than using the argument.
new ResumableSub_Puxa_Marcas(null, _tipo).resume(ba, null);
}
public static class ResumableSub_Puxa_Marcas extends BA.ResumableSub {
main parent;
int _tipo;

public ResumableSub_Puxa_Marcas(main parent, int _tipo) {
this.parent = parent;
this._tipo = _tipo;
}

Map _params = null;
JSONParser.JSONGenerator _json = null;
String _msgerro = "";
httpjob _job = null;
JSONParser _parser = null;
List _root = null;
Map _colroot = null;
String _label = "";
String _value = "";
BA.IterableList group;
int index;
int groupLen;

@Override
public void resume(BA ba, Object[] result) throws Exception {
while (true) {
switch (state) {
case -1:
return;
case 0:
state = 1;
_pbcarregando.setVisible(true);
_altera_combo(false);
_params = new Map();
_params.Initialize();
// The month code comes from mapReferencias via the selected month text, and the type code from
// mapTipos via the selected type text.
_params.Put("codigoTabelaReferencia",mapReferencias.Get(_cb1data.getItems().Get(_cb1data.getSelectedIndex())));
_params.Put("codigoTipoVeiculo",mapTipos.Get(_cb1tipo.getItems().Get(_cb1tipo.getSelectedIndex())));
_json = new JSONParser.JSONGenerator();
_json.Initialize(_params);
_msgerro = "";
_job = new httpjob();
_job._initialize(ba,"",main.getObject());
_job._poststring(urlMarcas,_json.ToString());
_job._getrequest().SetHeader("Host","veiculos.fipe.org.br");
_job._getrequest().SetHeader("Referer","https://veiculos.fipe.org.br");
_job._getrequest().SetContentType("application/json");
// Suspends until the brand reply arrives; the resume at state 17 stores the job and moves to state
// 1.
Common.WaitFor("jobdone", ba, this, _job);
state = 17;
return;
case 1:
state = 10;
if (_job._success) { 
state = 3;
}else {
state = 9;
}
continue;
case 3:
state = 4;
// Brands are cleared before parsing. If parsing fails, mapMarcas stays empty and the models button
// refuses to start.
mapMarcas.Clear();
_parser = new JSONParser();
_parser.Initialize(_job._getstring());
_root = new List();
try {
_root = _parser.NextArray();
 } 
       catch (Exception e) {
			ba.setLastException(e);
_msgerro = BA.ObjectToString(Common.LastException(ba));
state = 7;
}
continue;
case 4:
state = 7;
_colroot = new Map();
group = _root;
index = 0;
groupLen = group.getSize();
state = 18;
continue;
case 6:
state = 19;
_label = BA.ObjectToString(_colroot.Get("Label"));
_value = BA.ObjectToString(_colroot.Get("Value"));
// Fills mapMarcas before the insert, so a brand is in the map even if its insert fails.
mapMarcas.Put(_label,_value);
Common.Sleep(ba,this,0);
state = 20;
return;
case 7:
// Reached both when the item loop ends and when parsing or an insert fails, so _msgerro decides
// between "erro" and "completo".
state = 10;
if (_msgerro.equals("") == false) { 
_lbmarcas.setText("erro");
_lbmarcas.setTextColor(JFX.Colors.Red);
}else {
_lbmarcas.setText("completo");
_lbmarcas.setTextColor(JFX.Colors.Green);
}
continue;
case 9:
state = 10;
// A failed HTTP job sets the error text and the "erro" label directly, bypassing state 7.
_msgerro = _job._errormessage;
_lbmarcas.setText("erro");
_lbmarcas.setTextColor(JFX.Colors.Red);
continue;
case 10:
state = 11;
// Cleanup runs on every path: the job is released and the busy flag cleared before any error
// dialog.
_job._release();
_pbcarregando.setVisible(false);
continue;
case 11:
state = 16;
if (_msgerro.equals("") == false) { 
state = 13;
}
continue;
case 13:
state = 16;
JFX.Msgbox2(mainForm,_msgerro,"Erro de conexão","","","",JFX.MSGBOX_ERROR);
continue;
case 16:
state = -1;
_altera_combo(true);
continue;
case 17:
state = 1;
_job = (httpjob) result[0];
continue;
case 18:
state = 7;
if (index < groupLen) {
state = 6;
_colroot.setObject((Map.MyMap) group.Get(index));
}
continue;
case 19:
state = 18;
index++;
continue;
case 20:
state = 19;
// The type and month codes come back out of _params as numbers. A non-empty result jumps to state
// 7, ending the loop with an error.
_msgerro = _insere_marca(_label,_value,(int) (BA.ObjectToNumber(_params.Get("codigoTipoVeiculo"))),(int) (BA.ObjectToNumber(_params.Get("codigoTabelaReferencia"))));
if (_msgerro.equals("") == false) { 
state = 7;
}
continue;
default:
continue;
}
}
}
}
/**
 * Starts the models step, which sends one request per brand currently in mapMarcas.
 */
public static void  _puxa_modelos() throws Exception{
new ResumableSub_Puxa_Modelos(null).resume(ba, null);
}
public static class ResumableSub_Puxa_Modelos extends BA.ResumableSub {
main parent;

public ResumableSub_Puxa_Modelos(main parent) {
this.parent = parent;
}

int _indexmarca = 0;
Map _params = null;
JSONParser.JSONGenerator _json = null;
String _msgerro = "";
httpjob _job = null;
JSONParser _parser = null;
Map _root = null;
List _modelos = null;
Map _colmodelos = null;
String _label = "";
int _value = 0;
int step;
int limit;
BA.IterableList group;
int index;
int groupLen;

@Override
public void resume(BA ba, Object[] result) throws Exception {
while (true) {
switch (state) {
case -1:
return;
case 0:
state = 1;
_pbcarregando.setVisible(true);
_altera_combo(false);
continue;
case 1:
// A counted loop over brand indices. With 40 brands, limit is 39 and the loop sends 40 requests;
// with none, limit is -1, so no request is sent and the label shows "completo".
state = 20;
step = 1;
limit = mapMarcas.getSize()-1;
_indexmarca = 0;
state = 27;
continue;
case 3:
state = 4;
_params = new Map();
_params.Initialize();
_params.Put("codigoTabelaReferencia",mapReferencias.Get(_cb1data.getItems().Get(_cb1data.getSelectedIndex())));
_params.Put("codigoTipoVeiculo",mapTipos.Get(_cb1tipo.getItems().Get(_cb1tipo.getSelectedIndex())));
// Picks the brand value by index, so the request order follows the order of mapMarcas.
_params.Put("codigoMarca",mapMarcas.GetValueAt(_indexmarca));
_json = new JSONParser.JSONGenerator();
_json.Initialize(_params);
_msgerro = "";
_job = new httpjob();
_job._initialize(ba,"",main.getObject());
_job._poststring(urlModelos,_json.ToString());
_job._getrequest().SetHeader("Host","veiculos.fipe.org.br");
_job._getrequest().SetHeader("Referer","https://veiculos.fipe.org.br");
_job._getrequest().SetContentType("application/json");
Common.WaitFor("jobdone", ba, this, _job);
state = 29;
return;
case 4:
state = 13;
if (_job._success) { 
state = 6;
}else {
state = 12;
}
continue;
case 6:
state = 7;
_parser = new JSONParser();
_parser.Initialize(_job._getstring());
_root = new Map();
try {
// Unlike the other replies, this one is an object whose "Modelos" entry holds the list; a missing
// or wrongly typed entry lands in the catch.
_root = _parser.NextObject();
_modelos = new List();
_modelos.setObject((java.util.List) _root.Get("Modelos"));
 } 
       catch (Exception e) {
			ba.setLastException(e);
_msgerro = BA.ObjectToString(Common.LastException(ba));
state = 10;
}
continue;
case 7:
state = 10;
_colmodelos = new Map();
group = _modelos;
index = 0;
groupLen = group.getSize();
state = 30;
continue;
case 9:
state = 31;
_label = BA.ObjectToString(_colmodelos.Get("Label"));
// The model value is read as a number and turned back into text for the insert.
_value = (int) (BA.ObjectToNumber(_colmodelos.Get("Value")));
Common.Sleep(ba,this,0);
state = 32;
return;
case 10:
state = 13;
continue;
case 12:
state = 13;
_msgerro = _job._errormessage;
continue;
case 13:
state = 14;
_job._release();
continue;
case 14:
state = 19;
// Any error leaves the brand loop through 16 to 20. Otherwise state 19 goes to 28, which advances
// to the next brand.
if (_msgerro.equals("") == false) { 
state = 16;
}
continue;
case 16:
state = 19;
state = 20;
continue;
case 19:
state = 28;
continue;
case 20:
state = 21;
_pbcarregando.setVisible(false);
continue;
case 21:
state = 26;
if (_msgerro.equals("") == false) { 
state = 23;
}else {
state = 25;
}
continue;
case 23:
state = 26;
_lbmodelos.setText("erro");
_lbmodelos.setTextColor(JFX.Colors.Red);
JFX.Msgbox2(mainForm,_msgerro,"Erro de conexão","","","",JFX.MSGBOX_ERROR);
continue;
case 25:
state = 26;
_lbmodelos.setText("completo");
_lbmodelos.setTextColor(JFX.Colors.Green);
continue;
case 26:
state = -1;
_altera_combo(true);
continue;
case 27:
state = 20;
// step is always 1 here, so only the first half of the condition can hold.
if ((step > 0 && _indexmarca <= limit) || (step < 0 && _indexmarca >= limit)) {
state = 3;
}
continue;
case 28:
state = 27;
_indexmarca = 0 + _indexmarca + step;
continue;
case 29:
state = 4;
_job = (httpjob) result[0];
continue;
case 30:
state = 10;
if (index < groupLen) {
state = 9;
_colmodelos.setObject((Map.MyMap) group.Get(index));
}
continue;
case 31:
state = 30;
index++;
continue;
case 32:
state = 31;
// The brand code is taken from _params for the current brand, together with the month and type
// codes used for this request.
_msgerro = _insere_modelo(_label,BA.NumberToString(_value),(int) (BA.ObjectToNumber(_params.Get("codigoMarca"))),(int) (BA.ObjectToNumber(_params.Get("codigoTabelaReferencia"))),(int) (BA.ObjectToNumber(_params.Get("codigoTipoVeiculo"))));
if (_msgerro.equals("") == false) { 
state = 10;
}
continue;
default:
continue;
}
}
}
}
/**
 * Starts the reference-month step, which refills the month combo and stores each month.
 */
public static void  _puxa_referencia() throws Exception{
new ResumableSub_Puxa_Referencia(null).resume(ba, null);
}
public static class ResumableSub_Puxa_Referencia extends BA.ResumableSub {
main parent;

public ResumableSub_Puxa_Referencia(main parent) {
this.parent = parent;
}

String _msgerro = "";
httpjob _job = null;
JSONParser _parser = null;
List _root = null;
Map _colroot = null;
int _codigo = 0;
String _mes = "";
BA.IterableList group;
int index;
int groupLen;

@Override
public void resume(BA ba, Object[] result) throws Exception {
while (true) {
switch (state) {
case -1:
return;
case 0:
state = 1;
continue;
case 1:
state = 4;
// The busy check is inside the sub, so both the button and any other caller respect a running
// step.
if (_pbcarregando.getVisible()) { 
state = 3;
}
continue;
case 3:
state = 4;
JFX.Msgbox2(mainForm,"Há um processo em andamento, aguarde!","Aviso","","","",JFX.MSGBOX_WARNING);
// Returns without starting a request; no further resume happens for this instance.
return;
case 4:
state = 5;
_altera_combo(false);
_pbcarregando.setVisible(true);
_msgerro = "";
_job = new httpjob();
_job._initialize(ba,"",main.getObject());
// This request has an empty body; only the endpoint and headers differ from the others.
_job._poststring(urlReferencia,"");
_job._getrequest().SetHeader("Host","veiculos.fipe.org.br");
_job._getrequest().SetHeader("Referer","https://veiculos.fipe.org.br");
_job._getrequest().SetContentType("application/json");
Common.WaitFor("jobdone", ba, this, _job);
state = 25;
return;
case 5:
state = 18;
if (_job._success) { 
state = 7;
}else {
state = 17;
}
continue;
case 7:
state = 8;
// The old month codes are dropped before the reply is parsed, so only months from this reply can
// be selected.
mapReferencias.Clear();
continue;
case 8:
state = 11;
if (_cb1data.getItems().getSize()>0) { 
state = 10;
}
continue;
case 10:
state = 11;
// Rebuilding the combo keeps the placeholder at index 0, so the month lookups based on selected
// index still line up.
_cb1data.getItems().Clear();
_cb1data.getItems().Add("Selecionar...");
_cb1data.setSelectedIndex(0);
continue;
case 11:
state = 12;
_parser = new JSONParser();
_parser.Initialize(_job._getstring());
_root = new List();
try {
_root = _parser.NextArray();
 } 
       catch (Exception e) {
			ba.setLastException(e);
_msgerro = BA.ObjectToString(Common.LastException(ba));
state = 18;
}
continue;
case 12:
state = 15;
_colroot = new Map();
group = _root;
index = 0;
groupLen = group.getSize();
state = 26;
continue;
case 14:
state = 27;
_codigo = (int) (BA.ObjectToNumber(_colroot.Get("Codigo")));
_mes = BA.ObjectToString(_colroot.Get("Mes"));
// The same month text is both the combo item and the map key, which is how later steps turn the
// selected item into its code.
_cb1data.getItems().Add(_mes);
mapReferencias.Put(_mes,_codigo);
Common.Sleep(ba,this,0);
state = 28;
return;
case 15:
state = 18;
// After a successful fill the placeholder is selected again, which also resets the downstream
// statuses through the combo's change event.
_cb1data.setSelectedIndex(0);
_cb1data.setEnabled(true);
continue;
case 17:
state = 18;
// On an HTTP failure the month combo stays disabled, so no later step can start.
_cb1data.setSelectedIndex(0);
_cb1data.setEnabled(false);
_msgerro = _job._errormessage;
continue;
case 18:
state = 19;
_job._release();
_pbcarregando.setVisible(false);
continue;
case 19:
state = 24;
if (_msgerro.equals("") == false) { 
state = 21;
}
continue;
case 21:
state = 24;
JFX.Msgbox2(mainForm,_msgerro,"Erro de conexão","","","",JFX.MSGBOX_ERROR);
continue;
case 24:
state = -1;
continue;
case 25:
state = 5;
_job = (httpjob) result[0];
continue;
case 26:
state = 15;
if (index < groupLen) {
state = 14;
_colroot.setObject((Map.MyMap) group.Get(index));
}
continue;
case 27:
state = 26;
index++;
continue;
case 28:
state = 27;
// A failed insert jumps to state 18, stopping the loop while the months added so far remain in the
// combo.
_msgerro = _insere_referencia(_codigo,_mes);
if (_msgerro.equals("") == false) { 
state = 18;
}
continue;
default:
continue;
}
}
}
}
/**
 * Starts the types step, which stores the fixed type map locally and then enables the type combo.
 */
public static void  _puxa_tipo() throws Exception{
new ResumableSub_Puxa_Tipo(null).resume(ba, null);
}
public static class ResumableSub_Puxa_Tipo extends BA.ResumableSub {
main parent;

public ResumableSub_Puxa_Tipo(main parent) {
this.parent = parent;
}

int _i = 0;
String _msgerro = "";
int step;
int limit;

@Override
public void resume(BA ba, Object[] result) throws Exception {
while (true) {
switch (state) {
case -1:
return;
case 0:
state = 1;
continue;
case 1:
state = 4;
// If another step is running, this one warns and ends without touching the database.
if (_pbcarregando.getVisible()) { 
state = 3;
}
continue;
case 3:
state = 4;
JFX.Msgbox2(mainForm,"Há um processo em andamento, aguarde!","Aviso","","","",JFX.MSGBOX_WARNING);
return;
case 4:
state = 5;
_pbcarregando.setVisible(true);
continue;
case 5:
state = 8;
step = 1;
// With the three default types, limit is 2 and _i takes the values 0, 1 and 2.
limit = mapTipos.getSize()-1;
_i = 0;
state = 9;
continue;
case 7:
state = 10;
// Each iteration yields first and inserts on resume at state 11.
Common.Sleep(ba,this,0);
state = 11;
return;
case 8:
state = -1;
// On success the type combo is enabled; on failure only the error dialog is shown.
_pbcarregando.setVisible(false);
if (_msgerro.equals("") == false) { 
JFX.Msgbox2(mainForm,_msgerro,"Erro de conexão","","","",JFX.MSGBOX_ERROR);
}else {
_cb1tipo.setEnabled(true);
}
continue;
case 9:
state = 8;
if ((step > 0 && _i <= limit) || (step < 0 && _i >= limit)) {
state = 7;
}
continue;
case 10:
state = 9;
_i = 0 + _i + step;
continue;
case 11:
state = 10;
// Key and value at the same index form one type name and code pair, so the map order decides the
// insert order.
_msgerro = _insere_tipo(BA.ObjectToString(mapTipos.GetKeyAt(_i)),(int) (BA.ObjectToNumber(mapTipos.GetValueAt(_i))));
if (_msgerro.equals("") == false) { 
state = 8;
}
continue;
default:
continue;
}
}
}
}
/**
 * Starts the values step, which sends one request per stored model and year pair.
 */
public static void  _puxa_valor() throws Exception{
new ResumableSub_Puxa_Valor(null).resume(ba, null);
}
public static class ResumableSub_Puxa_Valor extends BA.ResumableSub {
main parent;

public ResumableSub_Puxa_Valor(main parent) {
this.parent = parent;
}

int _referencia_fipe = 0;
int _tipo = 0;
SQL.ResultSetWrapper _cursor = null;
int _codigo_marca = 0;
String _codigo_modelo = "";
String _codigo_ano = "";
String _codigo_combustivel = "";
String _texto_ano = "";
Map _params = null;
JSONParser.JSONGenerator _json = null;
String _msgerro = "";
httpjob _job = null;
JSONParser _parser = null;
Map _root = null;
String _marca = "";
String _modelo = "";
String _mesreferencia = "";
String _codigofipe = "";
String _combustivel = "";
String _siglacombustivel = "";
String _valor = "";

@Override
public void resume(BA ba, Object[] result) throws Exception {
while (true) {
switch (state) {
case -1:
return;
case 0:
state = 1;
_pbcarregando.setVisible(true);
_altera_combo(false);
_referencia_fipe = (int) BA.ObjectToNumber(mapReferencias.Get(_cb1data.getItems().Get(_cb1data.getSelectedIndex())));
_tipo = (int) BA.ObjectToNumber(mapTipos.Get(_cb1tipo.getItems().Get(_cb1tipo.getSelectedIndex())));
_cursor = new SQL.ResultSetWrapper();
// Joins models and years by model code for the selected month and type. Every matching row becomes
// one price request.
_cursor = sql.ExecQuery2("SELECT fp_modelo.codigo_marca, fp_modelo.tipo_modelo, fp_modelo.codigo_modelo, fp_modelo.texto_modelo, fp_modelo.referencia_fipe, fp_ano.texto_ano, fp_ano.codigo_ano FROM fp_modelo, fp_ano WHERE fp_modelo.referencia_fipe = ? AND fp_ano.referencia_fipe = ? AND fp_modelo.tipo_modelo = ? And fp_modelo.codigo_modelo = fp_ano.codigo_modelo",Common.ArrayToList(new String[]{BA.NumberToString(_referencia_fipe),BA.NumberToString(_referencia_fipe),BA.NumberToString(_tipo)}));
continue;
case 1:
state = 16;
if (_cursor.NextRow()) {
state = 3;
}
continue;
case 3:
state = 4;
_codigo_marca = _cursor.GetInt("codigo_marca");
_codigo_modelo = _cursor.GetString("codigo_modelo");
_codigo_ano = _cursor.GetString("codigo_ano");
// codigo_ano has the form "<year>-<fuel code>"
_codigo_combustivel = _codigo_ano.substring(_codigo_ano.indexOf("-") + 1,_codigo_ano.length());
// For "2015-1", the preceding line gives "1" and this line gives "2015". A value without "-" makes
// substring(0, -1) throw out of resume.
_texto_ano = _codigo_ano.substring(0,_codigo_ano.indexOf("-"));
_params = new Map();
_params.Initialize();
_params.Put("codigoTabelaReferencia",_referencia_fipe);
_params.Put("codigoTipoVeiculo",_tipo);
_params.Put("codigoMarca",_codigo_marca);
_params.Put("",_codigo_ano);
_params.Put("codigoTipoCombustivel",_codigo_combustivel);
// The year stays text here and is converted to an int only when the row is inserted.
_params.Put("anoModelo",_texto_ano);
_params.Put("codigoModelo",_codigo_modelo);
_params.Put("tipoConsulta","tradicional");
_json = new JSONParser.JSONGenerator();
_json.Initialize(_params);
_msgerro = "";
_job = new httpjob();
_job._initialize(ba,"",main.getObject());
_job._poststring(urlValor,_json.ToString());
_job._getrequest().SetHeader("Host","veiculos.fipe.org.br");
_job._getrequest().SetHeader("Referer","https://veiculos.fipe.org.br");
_job._getrequest().SetContentType("application/json");
Common.WaitFor("jobdone", ba, this, _job);
state = 23;
return;
case 4:
state = 9;
if (_job._success) { 
state = 6;
}else {
state = 8;
}
continue;
case 6:
state = 9;
_parser = new JSONParser();
_parser.Initialize(_job._getstring());
_root = new Map();
try {
// Each reply is a single object. Parsing and inserting share one try, so a failure in either one
// ends up in _msgerro.
_root = _parser.NextObject();
_marca = BA.ObjectToString(_root.Get("Marca"));
_modelo = BA.ObjectToString(_root.Get("Modelo"));
_mesreferencia = BA.ObjectToString(_root.Get("MesReferencia"));
_codigofipe = BA.ObjectToString(_root.Get("CodigoFipe"));
_combustivel = BA.ObjectToString(_root.Get("Combustivel"));
_siglacombustivel = BA.ObjectToString(_root.Get("SiglaCombustivel"));
_valor = BA.ObjectToString(_root.Get("Valor"));
_msgerro = _insere_valores((int) (BA.ObjectToNumber(_params.Get("codigoTabelaReferencia"))),(int) (BA.ObjectToNumber(_params.Get("codigoTipoVeiculo"))),(int) (BA.ObjectToNumber(_params.Get("codigoMarca"))),BA.ObjectToString(_params.Get("")),BA.ObjectToString(_params.Get("codigoTipoCombustivel")),_marca,_modelo,_mesreferencia,_codigofipe,_combustivel,_siglacombustivel,_valor,(int) (BA.ObjectToNumber(_params.Get("anoModelo"))),(int) (BA.ObjectToNumber(_params.Get("codigoModelo"))));
 } 
       catch (Exception e) {
			ba.setLastException(e);
_msgerro = BA.ObjectToString(Common.LastException(ba));
}
continue;
case 8:
state = 9;
_msgerro = _job._errormessage;
continue;
case 9:
state = 10;
_job._release();
continue;
case 10:
state = 15;
// An error stops the row loop through 12 to 16; otherwise state 15 returns to state 1 for the next
// row.
if (_msgerro.equals("") == false) { 
state = 12;
}
continue;
case 12:
state = 15;
state = 16;
continue;
case 15:
state = 1;
continue;
case 16:
state = 17;
// The cursor is closed and the busy flag cleared once, after the row loop ends for any reason.
_cursor.Close();
_pbcarregando.setVisible(false);
continue;
case 17:
state = 22;
if (_msgerro.equals("") == false) { 
state = 19;
}else {
state = 21;
}
continue;
case 19:
state = 22;
_lbvalor.setText("erro");
_lbvalor.setTextColor(JFX.Colors.Red);
JFX.Msgbox2(mainForm,_msgerro,"Erro de conexão","","","",JFX.MSGBOX_ERROR);
continue;
case 21:
state = 22;
_lbvalor.setText("completo");
_lbvalor.setTextColor(JFX.Colors.Green);
continue;
case 22:
state = -1;
_altera_combo(true);
continue;
case 23:
state = 4;
_job = (httpjob) result[0];
continue;
default:
continue;
}
}
}
}
/**
 * Result of the asynchronous database open started in _appstart. Success hides the indicator and
 * enables the reference-month button. Failure shows the last exception and exits the program.
 */
public static String  _sql1_ready(boolean _success) throws Exception{
if (_success) { 
_btdatareferencia.setEnabled(true);
_pbcarregando.setVisible(false);
 }else {
JFX.Msgbox2(mainForm,BA.ObjectToString(Common.LastException(ba)),"Erro de conexão","","","",JFX.MSGBOX_ERROR);
Common.ExitApplication();
}
return "";
}
}
