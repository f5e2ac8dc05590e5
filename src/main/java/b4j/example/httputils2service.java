/*
 * Keeps one HTTP client and a map from task id to httpjob, both set up by _process_globals, which
 * must run before any job is submitted. _submitjob numbers each job, stores it and executes its
 * request on processBA with that number. The hc handlers remove the job by the same id and
 * complete it, with the body on success or the reason on error.
 */
package b4j.example;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.collections.Map;
import anywheresoftware.b4j.objects.FxBA;
import anywheresoftware.b4j.objects.HttpClientWrapper;

// The program's HTTP service: sends each httpjob's request and completes the job with the answer.
public class httputils2service {
public static BA processBA = new FxBA("b4j.example", "b4j.example.httputils2service", null);
public static HttpClientWrapper _hc = null;
public static Map _taskidtojob = null;
public static int _taskcounter = 0;

static {
processBA.loadHtSubs(httputils2service.class);
}
public static String  _process_globals() throws Exception{
_hc = new HttpClientWrapper();
_hc.Initialize("hc");
_taskidtojob = new Map();
_taskidtojob.Initialize();
_taskcounter = 0;
return "";
}
public static String  _submitjob(httpjob _job) throws Exception{
// The counter starts at 0, so the first job gets task id 1 and the next gets 2.
_taskcounter = _taskcounter+1;
_taskidtojob.Put(_taskcounter,_job);
_hc.Execute(processBA,_job._req,_taskcounter);
return "";
}
public static String  _hc_responsesuccess(String _body,int _taskid) throws Exception{
((httpjob) _taskidtojob.Remove(_taskid))._complete(true,_body);
return "";
}
public static String  _hc_responseerror(String _reason,int _statuscode,int _taskid) throws Exception{
((httpjob) _taskidtojob.Remove(_taskid))._complete(false,_reason);
return "";
}
}
