#!/usr/bin/env node
// Stand-in for the ZoneGaze Flow runtime: serves a page on --host / --port from the folder it
// starts in.
const http = require('http');
const args = process.argv.slice(2);
const option = (name, fallback) => (args.includes(name) ? args[args.indexOf(name) + 1] : fallback);
const host = option('--host', '127.0.0.1');
const port = Number(option('--port', '3484'));
http.createServer((req, res) => {
  res.writeHead(200, { 'Content-Type': 'text/html' });
  res.end(`<!doctype html><title>ZoneGaze Flow</title><h1>ZoneGaze Flow</h1><p>Project: ${process.cwd()}</p>`);
}).listen(port, host, () => console.log(`ZoneGaze Flow listening on http://${host}:${port}`));
