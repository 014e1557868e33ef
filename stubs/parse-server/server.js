// server.js: the local Parse Server (9.10.0) that the io.newfaces app's Parse Android SDK 1.13.1
// talks to, standing in for the hosted Parse back end. Express app with ParseServer mounted at
// /parse on port 1337, data in PostgreSQL + PostGIS, files on disk under ./files,
// cloud code from ./cloud/main.js. Started and stopped by ./start and ./stop.
const path = require('path');

// The files adapter writes to ./files relative to the working directory: make that this folder.
process.chdir(__dirname);
// Log to stdout only (./start sends it to server.log), not also to a ./logs folder. Must be set
// before parse-server is loaded (its default logger is made at load time).
process.env.PARSE_SERVER_LOGS_FOLDER = 'null';

const express = require('express');
const { ParseServer } = require('parse-server');
const FSFilesAdapter = require('@parse/fs-files-adapter');

const PORT = 1337;
const SERVER_URL = `http://localhost:${PORT}/parse`;

const config = {
  databaseURI: 'postgres://newfaces:newfaces@localhost:5432/newfaces',
  // The default files store (GridFS) needs MongoDB; keep files on disk instead.
  filesAdapter: new FSFilesAdapter(),
  cloud: path.join(__dirname, 'cloud', 'main.js'),
  appId: 'newfaces',
  clientKey: 'newfaces-client-key',
  masterKey: 'local-dev-master-key',
  serverURL: SERVER_URL,
  publicServerURL: SERVER_URL,
  // Password-reset mails go to the mail stand-in, which writes them to ./mail.
  appName: 'NewFaces',
  emailAdapter: require('./mail'),
  // The app creates its own classes from the client, as hosted Parse allowed.
  allowClientClassCreation: true,
  // Hosted Parse made new users publicly readable; the app reads other users
  // (e.g. ParseUser.getQuery().getInBackground(partnerId)), which Parse Server 9's
  // default (private users) would refuse with "Object not found".
  enforcePrivateUsers: false,
};

async function main() {
  const server = new ParseServer(config);
  await server.start();
  const app = express();
  app.use('/parse', server.app);
  app.listen(PORT, () => console.log(`parse-server listening on ${SERVER_URL}`));
}

main().catch((err) => {
  console.error(err);
  process.exit(1);
});
