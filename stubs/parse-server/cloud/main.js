// cloud/main.js: stand-in for the io.newfaces app's own server-side (cloud) functions, which the
// project does not hold. Each function computes its answer from its input and the database.
// Loaded by server.js (option `cloud`). Add a function with Parse.Cloud.define(name, handler).
//
// Wire format: Parse Server encodes a function's result with Parse._encode, so a JS Date in the
// result reaches the client as {"__type":"Date","iso":"..."} (decoded into java.util.Date by the
// Android SDK) and a Parse.Object as {"__type":"Object","className":...,"objectId":...}.

// getServerTime: params {} -> {timestamp: Date (now)}. Read by MainActivity.
Parse.Cloud.define('getServerTime', () => {
  return { timestamp: new Date() };
});
