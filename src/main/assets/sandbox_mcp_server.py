"""MCP server that runs inside the cloud sandbox (streamable HTTP on port 8080, path /mcp).

SandboxMcpBridge writes this file to /home/user/mcp-server/server.py, installs fastmcp, pandas,
pillow, beautifulsoup4, requests and openpyxl, starts it, and registers these tools in the app.
"""
import os

import pandas as pd
import requests
from bs4 import BeautifulSoup
from fastmcp import FastMCP
from PIL import Image

HOME = "/home/user"
mcp = FastMCP("sandbox")


def _path(path: str) -> str:
    return path if os.path.isabs(path) else os.path.join(HOME, path)


@mcp.tool
def list_files(path: str = ".") -> list[str]:
    """List the entries of a directory in the sandbox (relative paths start at /home/user)."""
    d = _path(path)
    return sorted(e + "/" if os.path.isdir(os.path.join(d, e)) else e for e in os.listdir(d))


@mcp.tool
def read_table(path: str, max_rows: int = 50) -> str:
    """Read a CSV or Excel file and return its first rows as text."""
    p = _path(path)
    df = pd.read_excel(p) if p.endswith((".xlsx", ".xls")) else pd.read_csv(p)
    return f"{len(df)} rows x {len(df.columns)} columns\n" + df.head(max_rows).to_string()


@mcp.tool
def image_info(path: str) -> dict:
    """Return the format, size and colour mode of an image file."""
    with Image.open(_path(path)) as im:
        return {"format": im.format, "width": im.width, "height": im.height, "mode": im.mode}


@mcp.tool
def fetch_text(url: str, max_chars: int = 20000) -> str:
    """Download a web page and return its visible text."""
    r = requests.get(url, timeout=30)
    r.raise_for_status()
    return BeautifulSoup(r.text, "html.parser").get_text("\n", strip=True)[:max_chars]


if __name__ == "__main__":
    mcp.run(transport="http", host="0.0.0.0", port=8080, path="/mcp")
