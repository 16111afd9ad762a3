#!/usr/bin/env python3
"""Stand-in for the app's PHP web API (appQR/api): a small working replacement that serves, on
127.0.0.1, the endpoints that ApiService calls, with state seeded from seed.json and kept in
memory. Python 3 standard library only.

Usage: python3 stubs/api_server.py PORT   (then point the app at http://127.0.0.1:PORT/appQR/api/)
"""
import email.parser
import email.policy
import json
import os
import sys
import threading
from datetime import datetime
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, quote, unquote, urlsplit

API = "/appQR/api/"
UPLOADS = "/appQR/uploads/"
UPDATE_FIELDS = {"nombre": "Nombre", "rut": "Rut", "serie": "Serie", "marca": "Marca",
                 "modelo": "Modelo", "descripcion": "Descripcion"}

with open(os.path.join(os.path.dirname(os.path.abspath(__file__)), "seed.json"), encoding="utf-8") as seed:
    STATE = json.load(seed)
OBRAS = {o["id"]: o for o in STATE["obras"]}
EQUIPOS = {e["SKU"]: e for e in STATE["equipos"]}
IMAGENES = {}  # sku -> [{"id", "nombre_archivo", "url", "fecha", "bytes"}]
LOCK = threading.Lock()


def now():
    return datetime.now().strftime("%Y-%m-%d %H:%M:%S")


def set_obra(equipo, obra_id):
    obra = OBRAS[obra_id]
    equipo.update({"obra": obra_id, "obra_id": obra_id, "obra_nombre": obra["nombre"],
                   "obra_descripcion": obra["descripcion"]})


for _equipo in EQUIPOS.values():
    set_obra(_equipo, _equipo["obra"])


def public(imagen):
    return {k: v for k, v in imagen.items() if k != "bytes"}


class Handler(BaseHTTPRequestHandler):
    def reply(self, code, body, content_type="application/json"):
        data = body if isinstance(body, bytes) else json.dumps(body, ensure_ascii=False).encode()
        self.send_response(code)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def route(self):
        url = urlsplit(self.path)
        query = {k: v[0] for k, v in parse_qs(url.query, keep_blank_values=True).items()}
        if url.path.startswith(UPLOADS):
            return self.serve_image(url.path[len(UPLOADS):])
        if not url.path.startswith(API):
            return self.reply(404, {"error": True, "message": "No encontrado"})
        if not self.headers.get("X-App-Key"):
            return self.reply(401, {"error": True, "message": "Falta X-App-Key"})
        name = url.path[len(API):]
        handler = {("GET", "producto.php"): self.producto, ("GET", "get_obras_lista.php"): self.obras,
                   ("GET", "get_imagenes.php"): self.imagenes, ("POST", "upload_imagen.php"): self.upload,
                   ("GET", "simple_update.php"): self.update}.get((self.command, name))
        if handler is None:
            return self.reply(404, {"error": True, "message": "Endpoint desconocido: " + name})
        with LOCK:
            handler(query)

    do_GET = route
    do_POST = route

    def producto(self, query):
        equipo = EQUIPOS.get(query.get("sku", ""))
        if equipo is None:
            return self.reply(404, {"encrypted": False, "data": {
                "error": True, "message": "Equipo no encontrado", "sku_requested": query.get("sku", "")}})
        self.reply(200, {"encrypted": False, "data": {"error": False, "equipo": equipo}})

    def obras(self, query):
        self.reply(200, {"success": True, "data": [{"id": o["id"], "nombre": o["nombre"]} for o in OBRAS.values()]})

    def imagenes(self, query):
        sku = query.get("sku", "")
        if sku not in EQUIPOS:
            return self.reply(200, {"encrypted": False, "data": {
                "success": False, "error": True, "message": "Equipo no encontrado"}})
        lista = [public(i) for i in IMAGENES.get(sku, [])]
        self.reply(200, {"encrypted": False, "data": {"success": True, "error": False, "imagenes": lista,
                                                      "total": len(lista), "directorio": "uploads/%s/" % sku}})

    def upload(self, query):
        length = int(self.headers.get("Content-Length") or 0)
        head = "Content-Type: %s\r\n\r\n" % self.headers.get("Content-Type", "")
        message = email.parser.BytesParser(policy=email.policy.HTTP).parsebytes(head.encode() + self.rfile.read(length))
        parts = {}
        if message.is_multipart():
            for part in message.iter_parts():
                parts[part.get_param("name", header="content-disposition")] = part
        if "imagen" not in parts or "sku" not in parts:
            return self.reply(200, {"success": False, "error": True, "message": "Faltan las partes imagen y sku"})
        sku = parts["sku"].get_content().strip()
        if sku not in EQUIPOS:
            return self.reply(200, {"success": False, "error": True, "message": "Equipo no encontrado: " + sku})
        data = parts["imagen"].get_payload(decode=True) or b""
        if not data:
            return self.reply(200, {"success": False, "error": True, "message": "Imagen vacía"})
        lista = IMAGENES.setdefault(sku, [])
        image_id = sum(len(v) for v in IMAGENES.values()) + 1
        nombre = "%s_%d_%s" % (sku, image_id, os.path.basename(parts["imagen"].get_filename() or "imagen.jpg"))
        imagen = {"id": image_id, "nombre_archivo": nombre, "fecha": now(), "bytes": data,
                  "url": "http://%s%s%s/%s" % (self.headers.get("Host"), UPLOADS, quote(sku), quote(nombre))}
        lista.append(imagen)
        self.reply(200, {"success": True, "error": False, "message": "Imagen subida", "imagen": public(imagen)})

    def update(self, query):
        equipo = EQUIPOS.get(query.get("sku", ""))
        if equipo is None:
            return self.reply(404, {"error": True, "message": "Equipo no encontrado", "updated": False})
        obra_id = query.get("obra_id")
        if obra_id and int(obra_id) not in OBRAS:
            return self.reply(200, {"error": True, "message": "Obra inexistente: " + obra_id, "updated": False})
        for param, key in UPDATE_FIELDS.items():
            if param in query:
                equipo[key] = query[param]
        if obra_id:
            set_obra(equipo, int(obra_id))
        equipo["updated_at"] = now()
        self.reply(200, {"error": False, "message": "Equipo actualizado por %s" % query.get("username", ""),
                         "equipo": equipo, "updated": True})

    def serve_image(self, rest):
        sku, _, nombre = unquote(rest).partition("/")
        for imagen in IMAGENES.get(sku, []):
            if imagen["nombre_archivo"] == nombre:
                return self.reply(200, imagen["bytes"], "image/jpeg")
        self.reply(404, {"error": True, "message": "Imagen no encontrada"})


if __name__ == "__main__":
    server = ThreadingHTTPServer(("127.0.0.1", int(sys.argv[1])), Handler)
    print("API stand-in on http://127.0.0.1:%d%s" % (server.server_address[1], API), flush=True)
    server.serve_forever()
