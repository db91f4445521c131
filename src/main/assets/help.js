function setClassTextSize(cls, size) { var e = document.getElementsByClassName(cls); for (var i = 0; i < e.length; i++) e[i].style.fontSize = size + "px"; }
